/*
 * Shows a tip text with a question affordance unless there are no users; a tap routes to descLink,
 * and a null link makes the tap do nothing.
 */
package unnamed

import android.content.Context
import androidx.compose.runtime.Composable
import pdb.app.base.router.Router
import pdb.app.wording.R

@Composable
internal fun NearbyHeaderTipsItem(
    isNoUser: Boolean,
    context: Context,
    descLink: String?,
) {
    if (isNoUser) return
    TextWithQuestion(
        text = context.getString(R.string.nearby_header_tips),
        onClick = {
            descLink?.let { link ->
                Router.tryRoute(link)
            }
        },
    )
}
