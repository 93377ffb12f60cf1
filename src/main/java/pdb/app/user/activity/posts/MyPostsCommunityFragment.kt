/*
 * Shows one user's community posts as a paged list with a total count and a sort selector. The
 * adapter's load-more wrapper calls the view model's loadPosts to fetch each page, but the rows it
 * shows come from postsState and are applied as a diff. Bus events update votes, comment counts,
 * titles, saved state and removals in the current rows. Changing the sort, or retrying after an
 * error, first resets the view model with a sort key and then makes the adapter load again. Taps
 * on the vote views toggle the vote, and the more button opens the view model's action menu.
 */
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
import unnamed.GroupType
import unnamed.VoteEvent
import unnamed.OnItemClickListener
import unnamed.PostCommentCountBusEvent
import unnamed.PostRemovedEvent
import unnamed.SavedStateEvent
import unnamed.UpdatePostBusEvent
import unnamed.ViewBindingProperty
import unnamed.getColorCompat
import unnamed.lazyNone
import unnamed.toLoadStateCallback
import pdb.app.base.common.CategoryFilter
import pdb.app.base.R as BaseR
import pdb.app.profilebase.R as ProfileBaseR
import pdb.app.wording.R as WordingR

class MyPostsCommunityFragment : BaseStateFragment<PostsOfUserViewModel>
    (R.layout.layout_total_sort_and_list, PostsOfUserViewModel::class.java), OnItemClickListener {
    /**
     * The adapter is a field, so it lasts as long as the fragment rather than the view, and it is
     * cleared in onDestroy.
     */
    private val adapter = FeedsAdapter(true)
    /**
     * This is read lazily on first use in createFlow. A missing "id" argument makes requireNotNull
     * throw instead of loading with a null user.
     */
    private val userId by lazyNone { requireNotNull(requireArguments().getString("id")) }

    // Bind to the state layout's content view when there is one
    private val binding by ViewBindingProperty { fragment: Fragment ->
        val view = fragment.requireView()
        LayoutTotalSortAndListBinding.bind(
            if (view is StateLayout) view.findContentView() else fragment.requireView()
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        adapter.resetStates()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.rvResults.layoutManager = LinearLayoutManager(requireContext())
        // With no item animator, diff refreshes and in-place row updates are redrawn without
        // animation.
        binding.rvResults.itemAnimator = null

        binding.rvResults.adapter = adapter
            .withLoadMore(
                lifecycle = lifecycle,
                showLoadingFooter = false,
                showNoMoreFooter = false,
                // The rows come from postsState (all posts so far); pages only drive the state.
                autoFillResult = false,
                stateLayout = stateLayout.toLoadStateCallback {
                    // A reset load, such as after a new sort, scrolls back to the first row so the
                    // list is not left at an old offset.
                    if (it.reset) {
                        binding.rvResults.scrollToPosition(0)
                    }
                }, createFlow = {
                viewModel.loadPosts(userId = userId)
            })
        adapter.callback = this

        // Observe users' feeds
        launch {
            viewModel.postsState.collect {
                // A state with a null result is skipped, so the current rows stay on screen.
                adapter.refreshWithDiff(it.result ?: return@collect)
            }
        }

        // Observe total count
        launch {
            viewModel.total.collect {
                binding.tvTotal.text = getString(WordingR.string.x_total, it)
            }
        }

        // Keep posts in sync with bus events
        launch {
            EventBusPoster.watch {
                when {
                    // Vote and comment-count events with a negative position are ignored. Any
                    // event that matches no branch changes nothing.
                    it is VoteEvent && it.position >= 0 -> {
                        adapter.onLikeVoteChanged(it)
                    }

                    it is PostCommentCountBusEvent && it.position >= 0 -> {
                        adapter.onCommentCountChanged(it)
                    }

                    it is UpdatePostBusEvent -> {
                        adapter.onTitleChanged(it)
                    }

                    // Only saved-state events whose type is the post group's text are applied
                    // here.
                    it is SavedStateEvent && it.type == GroupType.POST.text -> {
                        adapter.onSavedChanged(it)
                    }

                    it is PostRemovedEvent -> {
                        adapter.onPostRemoved(it)
                    }
                }
            }
        }

        // Filters and sorts
        binding.searchFilterView.setFilters(filters = listOf(SortFilterInfo(text = getString(WordingR.string.common_new),
            type = 1,
            subFilters = listOf(SortFilterInfo(text = getString(WordingR.string.common_new),
                type = 1),
                SortFilterInfo(text = getString(WordingR.string.common_top),
                    type = 2),
                SortFilterInfo(text = getString(WordingR.string.common_old),
                    type = 5)),
            drawableId = BaseR.drawable.ic_sort_filter,
            lastSelectedPos = 0,
            activeColor = requireContext().getColorCompat(BaseR.color.gray_03),
            activeBgColor = requireContext().getColorCompat(BaseR.color.bg_03))))
        // The view model is reset with the new sort key before retryLoad, so the next page request
        // uses that sort.
        binding.searchFilterView.onSortFilterClick = {
            viewModel.reset(CategoryFilter.sortKey(it))
            adapter.retryLoad()
        }

        // Error state
        stateLayout.setOnErrorRetryClick {
            // This uses the selected sub-filter if there is one, otherwise the top filter itself.
            // For example, after choosing "Top" (type 2) the retry keeps that order instead of
            // going back to "New".
            viewModel.reset(binding.searchFilterView.getSelectedFilter().let { CategoryFilter.sortKey(it.subFilter() ?: it) })
            adapter.reset(true)
        }
    }

    override fun onItemClick(adapter: BaseAdapter<*>, view: View, position: Int) {
        // Rows that are not CommunityPost items ignore clicks.
        val model = this.adapter.getItem(position) as? CommunityPost ?: return
        when (view.id) {
            ProfileBaseR.id.ivVote, ProfileBaseR.id.tvVoteCount -> {
                when {
                    // The vote toggles: a post that is not voted up gets VoteType.UP, and one that
                    // is already voted up gets VoteType.Unlike. The row position is passed along
                    // with it.
                    !model.isVoteUp() -> {
                        viewModel.likeOP(model.boardId(),
                            model.id(),
                            null,
                            position,
                            VoteType.UP)
                    }

                    else -> {
                        viewModel.likeOP(model.boardId(),
                            model.id(),
                            null,
                            position,
                            VoteType.Unlike)
                    }
                }
            }

            // The menu is shown from the parent fragment manager and anchored to the tapped view.
            // It gets the post, its position and its board.
            ProfileBaseR.id.ivFeedMore -> viewModel.moreAction(fragmentManager = parentFragmentManager,
                comment = model as Comment,
                moreView = view,
                position = position,
                board = model.board())
        }
    }
}
