package pdb.app.user.activity.posts

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import pdb.app.base.common.SortFilterInfo
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.ui.BaseStateFragment
import pdb.app.base.wigets.StateLayout
import pdb.app.profilebase.FeedsAdapter
import pdb.app.repo.common.VoteType
import pdb.app.repo.community.CommunityPost
import pdb.app.user.R
import pdb.app.user.databinding.LayoutTotalSortAndListBinding
import unnamed.Comment
import unnamed.EventBusPoster
import unnamed.GroupType2
import unnamed.VoteEvent
import unnamed.OnItemClickListener
import unnamed.PostCommentCountBusEvent
import unnamed.PostRemovedEvent
import unnamed.SavedStateEvent
import unnamed.UpdatePostBusEvent
import unnamed.ViewBindingProperty
import unnamed.getColorCompat
import unnamed.lazyNone
import unnamed.scrollToItem
import unnamed.sortByFilterValue
import unnamed.toLoadStateListener
import pdb.app.base.R as BaseR
import pdb.app.profilebase.R as ProfileBaseR
import pdb.app.wording.R as WordingR

class MyPostsCommunityFragment : BaseStateFragment<PostsOfUserViewModel>
    (R.layout.layout_total_sort_and_list, PostsOfUserViewModel::class.java), OnItemClickListener {
    private val adapter = FeedsAdapter(true, -1)
    /**
     * Throws if the fragment was created without an "id" string argument, so callers must always
     * pass one.
     */
    private val userId by lazyNone { requireNotNull(requireArguments().getString("id")) }

    // Bind to the state layout's content view when there is one
    private val binding by ViewBindingProperty { fragment: Fragment ->
        val view = fragment.requireView()
        LayoutTotalSortAndListBinding.bind(
            if (view is StateLayout) view.contentView ?: fragment.requireView() else fragment.requireView()
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // The adapter is a fragment field that outlives each view, so its states are reset only
        // when the fragment itself is destroyed, not with the view.
        adapter.resetStates()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.rvResults.layoutManager = LinearLayoutManager(requireContext())
        // With no item animator, diffs from refreshWithDiff and bus-event updates appear without
        // animation.
        binding.rvResults.itemAnimator = null

        binding.rvResults.adapter = adapter
            .withLoadMore(
                lifecycle = lifecycle,
                showLoadingFooter = false,
                showNoMoreFooter = false,
                stateLayout = stateLayout.toLoadStateListener {
                    // After a reset load the list starts from the top instead of keeping the old
                    // scroll offset.
                    if (it.isReset) {
                        binding.rvResults.scrollToItem(0)
                    }
                }) {
                // Each load-more request fetches the next posts for this user under the current
                // sort.
                viewModel.loadPosts(userId = userId)
            }
        adapter.setCallback(this)

        // Observe users' feeds
        launch {
            viewModel.posts.collect {
                // An emission with null data is skipped, so the list keeps what it already shows.
                adapter.refreshWithDiff(it.data ?: return@collect)
            }
        }

        // Observe total count
        launch {
            viewModel.totalCount.collect {
                binding.tvTotal.text = getString(WordingR.string.x_total, it)
            }
        }

        // Keep posts in sync with bus events
        launch {
            EventBusPoster.watch {
                when {
                    // Vote and comment-count events with a negative position are ignored, as they
                    // point at no adapter item.
                    it is VoteEvent && it.position >= 0 -> {
                        adapter.onLikeVoteChanged(it)
                    }

                    it is PostCommentCountBusEvent && it.position >= 0 -> {
                        adapter.onCommentCountChanged(it)
                    }

                    it is UpdatePostBusEvent -> {
                        adapter.onTitleChanged(it)
                    }

                    // Saved changes for other target types are ignored here.
                    it is SavedStateEvent && it.type == GroupType2.POST.text -> {
                        adapter.onSavedChanged(it)
                    }

                    it is PostRemovedEvent -> {
                        adapter.onPostRemoved(it)
                    }
                }
            }
        }

        // Filters and sorts
        binding.searchFilterView.setFilters(filters = listOf(SortFilterInfo(name = getString(WordingR.string.common_new),
            data = 1,
            listItems = listOf(SortFilterInfo(name = getString(WordingR.string.common_new),
                data = 1),
                SortFilterInfo(name = getString(WordingR.string.common_top),
                    data = 2),
                SortFilterInfo(name = getString(WordingR.string.common_old),
                    data = 5)),
            leadingIcon = BaseR.drawable.ic_sort_filter,
            checkedTrailingIcon = 1,
            checkedIndex = 0,
            textColor = requireContext().getColorCompat(BaseR.color.gray_03),
            bgColor = requireContext().getColorCompat(BaseR.color.bg_03))))
        binding.searchFilterView.setOnSortFilterClick {
            // The new sort must be set before retrying, so the reload uses it.
            viewModel.setSortBy(it.sortByFilterValue)
            adapter.retryLoad()
        }

        // Error state
        stateLayout.setOnErrorRetryClick {
            // Reapplies the currently selected sort before resetting, so a retry after an error
            // loads with the filter the user sees.
            viewModel.setSortBy(binding.searchFilterView.selectedFilter.sortByFilterValue)
            adapter.reset(true)
        }
    }

    override fun onItemClick(adapter: BaseAdapter, view: View, position: Int) {
        // Taps on items that are not CommunityPost do nothing.
        val model = this.adapter.getItem(position) as? CommunityPost ?: return
        when (view.id) {
            ProfileBaseR.id.ivVote, ProfileBaseR.id.tvVoteCount -> {
                when {
                    // Acts as a toggle: up-votes when not yet voted up, otherwise removes the
                    // up-vote.
                    !model.isVoteUp() -> {
                        viewModel.votePost(model.boardId(),
                            model.id(),
                            null,
                            position,
                            VoteType.UP)
                    }

                    else -> {
                        viewModel.unvotePost(model.boardId(),
                            model.id(),
                            null,
                            position,
                            VoteType.UP)
                    }
                }
            }

            ProfileBaseR.id.ivFeedMore -> viewModel.showPostMoreActions(fm = parentFragmentManager,
                comment = model as Comment,
                anchorView = view,
                position = position,
                board = model.board())
        }
    }
}
