/*
 * Handles a popup menu selection by writing a null popup offset and then requesting deletion of
 * the reaction's id.
 */
package unnamed

import androidx.compose.runtime.MutableState
import app.base.ui.popup.MenuPopup
import pdb.app.repo.profile.reaction.ProfileUserReaction

private class PopupDeleteHandler(
    private val onRequestDelete: (id: String) -> Unit,
    private val comment: ProfileUserReaction,
    private val showPopupOffset: MutableState<ValuePair?>,
) : (MenuPopup.MenuItem) -> Unit {
    /**
     * The chosen menu item is ignored, so every selection leads to a delete request.
     */
    override fun invoke(item: MenuPopup.MenuItem) {
        showPopupOffset.writePopupOffset(null)
        onRequestDelete(comment.id)
    }
}
