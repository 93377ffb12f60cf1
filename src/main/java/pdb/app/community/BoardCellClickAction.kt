package pdb.app.community

import pdb.app.base.router.Router
import unnamed.FeedEvent
import unnamed.FeedItemEvent

class BoardCellClickAction(
    private val compose: HomeCommunityTabCompose,
    private val cell: FeedEvent
) : Function0<Unit> {
    override fun invoke() {
        // Notifies the view model before navigating. The cell must be a FeedItemEvent or the cast
        // throws.
        compose.viewModel.selectBoard((cell as FeedItemEvent).id)
        Router.toBoard((cell as FeedItemEvent).id)
    }
}
