/*
 * Holds reusable Compose content lambdas for a chat-history screen: a centered top-bar title, a
 * full-size empty state, and a small reconnect label centered vertically in its row. The empty
 * state hands an EmptyView binder to CpEmptyView. The binder sets the no-chats message and an
 * uppercased action whose click routes to the chat screen.
 */
package unnamed

import android.view.View
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import pdb.app.base.R.color
import pdb.app.base.router.Router
import pdb.app.base.wigets.EmptyView
import pdb.app.wording.R

object ChatHistoryComposables {

    val topBarTitleLambda: @Composable BoxScope.() -> Unit = {
        val title = stringResource(id = R.string.wonder_chat_history_title)
        AppBarComponents.TopBarTitle(
            modifier = Modifier.align(Alignment.Center),
            title = title
        )
    }

    val emptyStateLambda: @Composable BoxScope.() -> Unit = {
        CpEmptyView(
            modifier = Modifier.fillMaxSize(),
            binder = EmptyViewSetup
        )
    }

    val reconnectButtonLambda: @Composable RowScope.() -> Unit = {
        val title = stringResource(id = R.string.wonder_chat_reconnect)
        val textStyle = TextStyle(
            color = colorResource(id = color.pbdgreen_04),
            fontSize = 12.sp,
            fontWeight = FontWeight(400),
            letterSpacing = 0.36.sp,
            lineHeight = 16.8.sp
        )
        Text(
            modifier = Modifier.align(Alignment.CenterVertically),
            text = title,
            style = textStyle,
        )
    }

    /**
     * Implemented as a function object so it can be passed directly as the binder.
     */
    private object EmptyViewSetup : Function1<EmptyView, Unit> {
        override fun invoke(view: EmptyView) {
            view.run {
                setText(context.getString(R.string.wonder_chat_no_chat_yet))
                // uppercase() is locale-independent, and the click listener is set on the value
                // showAction returns.
                showAction(context.getString(R.string.wonder_chat_empty_start_bubble).uppercase())
                    .setOnClickListener(::onStartChatClick)
            }
        }

        private fun onStartChatClick(view: View) {
            Router.toWonderChat()
        }
    }
}
