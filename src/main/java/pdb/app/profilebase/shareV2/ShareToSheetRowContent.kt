/*
 * Fills a lazy list with a leading spacer, one share-target cell per channel in the UI state, and
 * a trailing item. Clicking a cell runs a ShareToSheetChannelAction that carries that channel, the
 * link, the content and the sheet.
 */
package pdb.app.profilebase.shareV2

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.ui.Modifier
import unnamed.ShareTargetCell
import unnamed.ShareToSheetLambdas
import unnamed.clickable

internal class ShareToSheetRowContent(
    private val uiState: ShareToViewModel.UiState?,
    private val shareLink: String,
    private val shareContent: String,
    private val sheet: ShareToSheet,
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        scope.item(content = ShareToSheetLambdas.spacerLambda)
        // When there is no state yet, the list holds only the spacer.
        val state = uiState ?: return
        val channels = state.users
        scope.items(channels) { channel ->
            ShareTargetCell(
                Modifier.clickable(ShareToSheetChannelAction(channel, shareLink, shareContent, sheet)),
                channel.targetUsername.orEmpty(),
                channel.targetUserCover ?: "",
            )
        }
        // The trailing item comes after all channel cells and receives the whole state.
        scope.item { ShareToSheetTrailingItem(state) }
    }
}
