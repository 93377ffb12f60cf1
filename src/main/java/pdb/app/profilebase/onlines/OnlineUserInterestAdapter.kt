/*
 * Lists users as OnlineInterestUserDetailView rows diffed by UserDiffCallback. Each holder gives
 * its view the adapter's like and chat callbacks and opens the user's page by id on a user tap.
 * Binding replaces the view's state with a fresh DetailState for the item.
 */
package pdb.app.profilebase.onlines

import android.view.ViewGroup
import pdb.app.base.router.Router
import pdb.app.base.ui.BaseAsyncAdapter
import pdb.app.base.ui.BaseViewHolder
import pdb.app.repo.user.UserItem
import unnamed.DetailState

class OnlineUserInterestAdapter protected constructor() : BaseAsyncAdapter<UserItem>(UserDiffCallback()) {

    var onRequestToChat: ((UserItem) -> Unit)? = null
    var onLikeClick: ((UserItem) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<UserItem> {
        return ViewHolder(OnlineInterestUserDetailView(parent.context), this)
    }

    class ViewHolder(val detailView: OnlineInterestUserDetailView, val adapter: OnlineUserInterestAdapter) : BaseViewHolder<UserItem>(detailView, adapter) {
        init {
            // The callbacks are copied when the holder is created, so they must be set on the
            // adapter before rows are created; later assignments miss holders that already exist.
            detailView.onLikeClick = adapter.onLikeClick
            detailView.onRequestToChat = adapter.onRequestToChat
            detailView.onUserClick = {
                it.id?.let { id -> Router.toUser(id) }
            }
        }

        override fun bindDataWithPayloads(data: UserItem, position: Int, payloads: List<Any>?) {
            super.bindDataWithPayloads(data, position, payloads)
            detailView.state = DetailState(data)
        }
    }
}
