/*
 * Renders the start-chat button's label centered in a full-width box, with a progress indicator
 * stacked in the same box whose visibility follows the view's state.
 */
package pdb.app.chat.instant

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import pdb.app.wording.R
import unnamed.ProgressIndicator

@Composable
private fun RowScope.StartChatButtonContent(
    view: InstantRequestView,
) {
    // TopStart alignment only applies to children without their own align modifier, so the text
    // overrides it with Center while the progress indicator sits at the top start.
    Box(
        modifier = Modifier.Companion.fillMaxWidth(),
        contentAlignment = Alignment.Companion.TopStart,
    ) {
        // The style is fixed rather than themed: an ARGB colour at about 90% alpha, 14 sp at
        // weight 600.
        Text(
            text = stringResource(R.string.instant_start_chat_v2),
            modifier = Modifier.align(Alignment.Companion.Center),
            style = TextStyle(
                color = Color(0xE50F0F0F),
                fontSize = 14.sp,
                fontWeight = FontWeight(600),
                letterSpacing = 0.42.sp,
                lineHeight = 19.6.sp,
            )
        )

        // Declared after the text, so it draws above it when visible.
        ProgressIndicator(
            visible = view.state.showProgress,
        )
    }
}
