/*
 * Marks the board as selected in the tab's view model, then navigates to that board.
 */
package pdb.app.community

import pdb.app.base.router.Router
import unnamed.BoardItem
import unnamed.FeedEvent

class OpenBoardAction(private val tab: HomeCommunityTab, private val cell: FeedEvent) : () -> Unit {
    override fun invoke() {
        // The cell must be a BoardItem, or this cast throws ClassCastException.
        val item = cell as BoardItem
        tab.viewModel.selectBoard(item.id)
        Router.toBoard(item.id)
    }
}
