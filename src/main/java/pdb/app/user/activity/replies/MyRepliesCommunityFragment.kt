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
import pdb.app.repo.community.CommunityPost as Feed
import pdb.app.user.R
import pdb.app.user.databinding.LayoutTotalSortAndListBinding
import unnamed.EditReplyState
import unnamed.EventBus
import unnamed.VoteEvent
import unnamed.OnItemClickListener
import unnamed.PostCommentCountBusEvent
import unnamed.PostUpdate
import unnamed.ViewBindingProperty
import unnamed.toPagingCallback

@StabilityInferred(parameters = 0)
class MyRepliesCommunityFragment : BaseStateFragment<PostRepliesOfUserViewModel>(R.layout.layout_total_sort_and_list, PostRepliesOfUserViewModel::class.java), OnItemClickListener {
    private val feedsAdapter = FeedsAdapter(true, -1, showAuthor = false)
    private val userId by lazy { requireNotNull(requireArguments().getString("id")) }
    private val binding: LayoutTotalSortAndListBinding by ViewBindingProperty { fragment: Fragment ->
        val view = fragment.requireView()
        // StateLayout wraps the inflated layout, so bind its content view when present
        if (view is StateLayout)
            LayoutTotalSortAndListBinding.bind(view.getContentView() ?: fragment.requireView())
        else
            LayoutTotalSortAndListBinding.bind(fragment.requireView())
    }

    override fun onDestroy() {
        super.onDestroy()
        // The adapter is a field, so it outlives view recreation and is released only when the
        // fragment itself is destroyed.
        this.feedsAdapter.release()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        val fragmentLifecycle = lifecycle
        val pagingCallback = stateLayout.toPagingCallback()
        // Pull-to-refresh is off; pages load only through the loader, and load states go to the
        // state layout.
        binding.recyclerView.adapter = this.feedsAdapter.withPaging(
            fragmentLifecycle,
            refreshable = false,
            showDivider = false,
            onStateChanged = pagingCallback,
            loader = { viewModel.loadReplies(userId) }
        )
        this.feedsAdapter.setCallback(this)
        launchOnLifecycle {
            viewModel.repliesState.collect { state ->
                val list = state.result
                // A null result leaves the adapter showing its current items.
                if (list != null) {
                    feedsAdapter.refreshWithDiff(list)
                }
            }
        }
        launchOnLifecycle {
            EventBus.subscribe { event ->
                if (event is VoteEvent && event.position >= 0) {
                    feedsAdapter.onLikeVoteChanged(event)
                } else if (event is PostCommentCountBusEvent && event.position >= 0) {
                    feedsAdapter.onCommentCountChanged(event)
                } else if (event is EditReplyState && event.originalComment is Feed) {
                    val originalComment = event.originalComment as Feed
                    feedsAdapter.onTitleChanged(
                        PostUpdate(
                            originalComment.boardId(),
                            originalComment.id(),
                            originalComment.content(),
                            originalComment.title()
                        )
                    )
                }
            }
        }
        // This list offers no sort filter or total line, so both are hidden.
        binding.searchFilterView.visibility = View.GONE
        binding.tvTotal.visibility = View.GONE
        // The view model's paging state is cleared before the adapter resets, so the next load
        // starts from the first page.
        stateLayout.setOnErrorRetryClick {
            viewModel.reset()
            feedsAdapter.reset(true)
        }
    }

    override fun onItemClick(adapter: BaseAdapter, view: View, position: Int) {
        val item = this.feedsAdapter.getItem(position)
        // Positions that do not hold a Feed get no click handling.
        if (item !is Feed) {
            return
        }
        val id = view.id
        if (id == ProfileBaseR.id.ivVote || id == ProfileBaseR.id.tvVoteCount) {
            // Tapping the vote icon or the count toggles the up-vote: vote if not yet voted,
            // otherwise cancel.
            if (!item.isVoteUp()) {
                viewModel.vote(item.boardId(), item.postId(), item.id(), position, VoteType.up())
            } else {
                viewModel.cancelVote(item.boardId(), item.postId(), item.id(), position, VoteType.up())
            }
        } else if (id == ProfileBaseR.id.ivFeedMore) {
            viewModel.showMoreActions(
                parentFragmentManager,
                item,
                view,
                position,
                aiFriendModel = getSharedViewModel(AIFriendAPIModel::class.java)
            )
        }
    }
}
