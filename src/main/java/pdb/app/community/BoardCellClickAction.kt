package pdb.app.community

import pdb.app.base.router.Router
import unnamed.FeedEvent
import unnamed.BoardItem

class BoardCellClickAction(
    private val compose: HomeCommunityTabCompose,
    private val cell: FeedEvent
) : Function0<Unit> {
    override fun invoke() {
        // Notifies the view model before navigating. The cell must be a BoardItem or the cast
        // throws.
        compose.viewModel.selectBoard((cell as BoardItem).id)
        Router.toBoard((cell as BoardItem).id)
    }
}
