package pdb.app.profilebase

import android.view.View
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.ui.BaseViewHolder
import pdb.app.repo.profile.ProfileItem
import unnamed.ProfileItemHolder
import unnamed.ResultItem
import unnamed.VotingAdapter

class ProfileViewHolder protected constructor(view: View, adapter: BaseAdapter<*>) : BaseViewHolder<ResultItem>(view, adapter) {
    @JvmField
    var parentAdapter: BaseAdapter<*>? = null

    @JvmField
    var interactions: ProfileItemHolder? = null
    override fun onItemClick(view: View, position: Int) {
    }

    /**
     * Both interactions and parentAdapter must be assigned before binding, or the !! calls throw;
     * data must be a ProfileItem.
     */
    override fun bindData(data: ResultItem, position: Int) {
        val item = data as ProfileItem
        interactions!!.bind(
            item,
            parentAdapter!!.placeholderRequest,
            item.allowVoting(),
            item.commentCount() > 0 || item.voteCount() > 0,
            item.savedCount() > 0,
            // votingEnabled: the adapter-wide flag goes to the sixth place, as showMore does in
            // MomentsAdapter and CollectionItemAdapter; the last flag is false there too.
            (parentAdapter as? VotingAdapter)?.isVotingEnabled() ?: false,
            false
        )
    }
}
