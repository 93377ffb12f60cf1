/*
 * Shows the community replies of the user whose id is passed in the "id" argument, in a list
 * backed by FeedsAdapter. The adapter's load-more hook calls fetchReplies to page through the
 * data, but the rows come from the view model's uiStateFlow and are applied by diffing. Vote,
 * comment-count and reply-edit events from EventBus update rows in place. Taps on an item send
 * votes and the more menu to the view model.
 */
package pdb.app.user.activity.replies

import android.os.Bundle
import android.view.View
import androidx.compose.runtime.internal.StabilityInferred
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.ui.BaseStateFragment
import pdb.app.base.wigets.StateLayout
import pdb.app.profilebase.FeedsAdapter
import pdb.app.profilebase.R as ProfileBaseR
import pdb.app.repo.ai.AIFriendAPIModel
import pdb.app.repo.common.VoteType
import pdb.app.repo.community.CommunityPost
import pdb.app.user.R
import pdb.app.user.databinding.LayoutTotalSortAndListBinding
import unnamed.EditReplyState
import unnamed.Comment
import unnamed.EventBus
import unnamed.VoteEvent
import unnamed.OnItemClickListener
import unnamed.PostCommentCountBusEvent
import unnamed.UpdatePostBusEvent
import unnamed.ViewBindingProperty
import unnamed.toLoadStateCallback
import unnamed.launchInLifecycle

@StabilityInferred(parameters = 0)
class MyRepliesCommunityFragment : BaseStateFragment<PostRepliesOfUserViewModel>(R.layout.layout_total_sort_and_list, PostRepliesOfUserViewModel::class.java), OnItemClickListener {
    private val feedsAdapter = FeedsAdapter(true, bindReplySource = true)
    /**
     * This is evaluated on first use and throws if the arguments lack a string under "id".
     */
    private val userId by lazy { requireNotNull(requireArguments().getString("id")) }
    private val binding: LayoutTotalSortAndListBinding by ViewBindingProperty { fragment: Fragment ->
        val view = fragment.requireView()
        // StateLayout wraps the inflated layout, so bind its content view when present
        if (view is StateLayout)
            LayoutTotalSortAndListBinding.bind(view.findContentView())
        else
            LayoutTotalSortAndListBinding.bind(fragment.requireView())
    }

    override fun onDestroy() {
        super.onDestroy()
        // This runs when the fragment is destroyed, not when its view is, which matches the
        // adapter being a fragment field.
        this.feedsAdapter.resetStates()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        val fragmentLifecycle = lifecycle
        // stateLayout comes from BaseStateFragment. This callback lets the paging load states
        // drive that layout.
        val pagingCallback = stateLayout.toLoadStateCallback()
        binding.recyclerView.adapter = this.feedsAdapter.withLoadMore(
            fragmentLifecycle,
            stateLayout = pagingCallback,
            autoFillResult = false, // the rows come from uiStateFlow (all replies so far); pages only drive the state
            createFlow = { viewModel.fetchReplies(userId) }
        )
        // This is set after the adapter is attached. Taps on rows then reach onItemClick below.
        this.feedsAdapter.callback = this
        launchInLifecycle {
            viewModel.uiStateFlow.collect { state ->
                val list = state.result
                // A null result leaves the current rows as they are.
                if (list != null) {
                    feedsAdapter.refreshWithDiff(list)
                }
            }
        }
        launchInLifecycle {
            EventBus.subscribe { event ->
                if (event is VoteEvent && event.position >= 0) {
                    feedsAdapter.onLikeVoteChanged(event)
                } else if (event is PostCommentCountBusEvent && event.position >= 0) {
                    feedsAdapter.onCommentCountChanged(event)
                } else if (event is EditReplyState && event.getOriginalComment() is CommunityPost) {
                    val originalComment = event.getOriginalComment() as CommunityPost
                    feedsAdapter.onTitleChanged(
                        UpdatePostBusEvent(
                            originalComment.boardId(),
                            originalComment.id(),
                            originalComment.content(),
                            originalComment.title()
                        )
                    )
                }
            }
        }
        // This screen does not use the layout's search filter or total count, so both are hidden.
        binding.searchFilterView.visibility = View.GONE
        binding.tvTotal.visibility = View.GONE
        stateLayout.setOnErrorRetryClick {
            // Retry first clears the view model's state and then resets the adapter.
            viewModel.reset()
            feedsAdapter.reset(true)
        }
    }

    override fun onItemClick(adapter: BaseAdapter<*>, view: View, position: Int) {
        val item = this.feedsAdapter.getItem(position)
        // Positions that do not hold a CommunityPost get no click handling.
        if (item !is CommunityPost) {
            return
        }
        val id = view.id
        // Tapping the vote icon or its count toggles an up vote. It votes when the item is not yet
        // voted up and cancels the vote otherwise.
        if (id == ProfileBaseR.id.ivVote || id == ProfileBaseR.id.tvVoteCount) {
            if (!item.isVoteUp()) {
                viewModel.vote(item.boardId(), item.postId(), item.id(), position, VoteType.up())
            } else {
                viewModel.cancelVote(item.boardId(), item.postId(), item.id(), position, VoteType.up())
            }
        } else if (id == ProfileBaseR.id.ivFeedMore) {
            // The more menu receives the fragment manager, the tapped view and its position, and
            // an AIFriendAPIModel obtained through getViewModel.
            viewModel.moreAction(
                parentFragmentManager,
                item as Comment,
                view,
                position,
                aiFriendAPIModel = getViewModel(AIFriendAPIModel::class.java, true) as AIFriendAPIModel
            )
        }
    }
}
