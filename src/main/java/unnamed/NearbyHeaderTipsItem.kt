package unnamed

import android.content.Context
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import pdb.app.base.router.Router
import pdb.app.wording.R

internal class NearbyHeaderTipsItem(
    private val isNoUser: Boolean,
    private val context: Context,
    private val descLink: String?,
) : @Composable LazyGridItemScope.() -> Unit {
    @Composable
    override fun invoke(scope: LazyGridItemScope) {
        // Nothing is drawn when there are no users, so the item is empty.
        if (isNoUser) return
        TextWithQuestion(
            text = context.getString(R.string.nearby_header_tips),
            onQuestionClick = {
                descLink?.let { link ->
                    Router.tryRoute(link)
                }
            },
        )
    }
}
