/*
 * Shows a column of filter tabs next to a paged list of boards, both fed by ExploreBoardViewModel.
 * tabState fills the tab list. On the first data it selects the default tab, calls
 * viewModel.selectTab and resets boardsAdapter, which makes the load-more setup request pages
 * through viewModel.boardFlow(). The visible rows come only from boardsState. Page results drive
 * boardStateLayout and the scroll-to-top. Every tab change, whether from a tap, the default pick
 * or a retry, calls selectTab before boardsAdapter.reset(true). Join events from EventBus update
 * the join state of the board rows.
 */
package pdb.app.profilebase.board.explore

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import pdb.app.base.router.Router
import pdb.app.base.ui.BaseAdapter
import pdb.app.common.track.Track
import pdb.app.profilebase.BaseUserCommentFragment
import pdb.app.profilebase.BoardsAdapter
import pdb.app.profilebase.R
import pdb.app.profilebase.board.join.JoinBoardSheet
import pdb.app.profilebase.databinding.FragmentExploreBoardsBinding
import unnamed.EventBus
import unnamed.JoinBoardBusEvent
import unnamed.OnItemClickListener
import unnamed.ViewBindingProperty
import unnamed.launchInLifecycle
import unnamed.toLoadStateCallback
import unnamed.enableAfterDelay
import unnamed.popBackStackOrFinish
import unnamed.scrollToPositionWithOffset
import pdb.app.base.R as BaseR
import pdb.app.wording.R as WordingR

class ExploreBoardFragment : BaseUserCommentFragment<ExploreBoardViewModel>(
    layout = R.layout.fragment_explore_boards,
    vm = ExploreBoardViewModel::class.java,
), View.OnClickListener, OnItemClickListener {
    /**
     * Binds through requireView(), so it can only be read once the view exists, from onViewCreated
     * onward.
     */
    private val binding by ViewBindingProperty { fragment: ExploreBoardFragment ->
        FragmentExploreBoardsBinding.bind(fragment.requireView())
    }
    private val filterTabAdapter = FilterTabAdapter()
    private val boardsAdapter = BoardsAdapter()

    /**
     * Only the top bar's back button is handled; every other click is ignored.
     */
    override fun onClick(v: View?) {
        if (v?.id == BaseR.id.nav_back) {
            popBackStackOrFinish()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.appTopBar.clickListener = this
        binding.appTopBar.setTitle(getString(WordingR.string.explore_boards_title))
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding.rvBoards.layoutManager = LinearLayoutManager(requireContext())
        binding.recyclerView.adapter = filterTabAdapter
        // Item animations are switched off for both lists, so diff refreshes and selection toggles
        // redraw rows in place.
        binding.recyclerView.itemAnimator = null
        filterTabAdapter.callback = this
        boardsAdapter.callback = this
        binding.rvBoards.itemAnimator = null
        binding.rvBoards.adapter = boardsAdapter.configureLoadMore(
            lifecycle = this.lifecycle,
            needFooterEnd = false,
            // The rows come from boardsState (the view model's whole list); pages only drive the state.
            autoFillResult = false,
            resultCollect = binding.boardStateLayout.toLoadStateCallback(false) {
                // A reset result, such as the first page after a tab change or a retry, scrolls
                // the board list back to the top.
                if (it.reset) {
                    binding.rvBoards.scrollToPositionWithOffset(0)
                }
            },
            loadMoreAction = { viewModel.boardFlow() },
        )

        launchInLifecycle {
            viewModel.tabState.collect {
                binding.stateLayout.setState(it.state)
                it.result?.also { tabData ->
                    filterTabAdapter.refreshWithDiff(tabData.types)

                    // Runs only while no tab is selected, so later tabState emissions keep the
                    // user's choice. With types [A, B, C] and defaultTopicID equal to C's id,
                    // position 2 is selected. If no id matches, indexOfFirst gives -1, which is
                    // coerced to 0.
                    if (filterTabAdapter.findSelectedItem() == null && tabData.types.isNotEmpty()) {
                        // Select the default topic, or the first tab when it is not in the list
                        val selectedPosition = tabData.types.indexOfFirst { it.id() == tabData.defaultTopicID }
                            .coerceAtLeast(0)
                        filterTabAdapter.toggleSingleSelect(selectedPosition)
                        viewModel.selectTab(filterTabAdapter.getItem(selectedPosition))
                        boardsAdapter.reset(true)
                    }
                }
            }
        }
        launchInLifecycle {
            viewModel.boardsState.collect {
                // Each emission replaces the rows with the view model's whole list by diff. A null
                // result leaves the rows unchanged.
                it.result?.also { items ->
                    boardsAdapter.refreshWithDiff(items)
                }
            }
        }
        launchInLifecycle {
            EventBus.watch {
                if (it is JoinBoardBusEvent) {
                    // The adapter applies join or leave changes made elsewhere to its matching
                    // rows.
                    boardsAdapter.onJoinStateEvent(it)
                }
            }
        }

        // The tab-level error retry reloads everything from loadInitialData.
        binding.stateLayout.onErrorRetryClick = {
            viewModel.loadInitialData()
        }
        // The board-level retry reloads the current tab. Nothing happens if no tab is selected
        // yet.
        binding.boardStateLayout.onErrorRetryClick = {
            filterTabAdapter.findSelectedItem()?.also {
                viewModel.selectTab(it)
                boardsAdapter.reset(true)
            }
        }
        // Called after the collectors above are launched, so the first states reach both lists.
        viewModel.loadInitialData()
        Track.boardExplore()
    }

    override fun onItemClick(adapter: BaseAdapter<*>, view: View, position: Int) {
        when (adapter) {
            is FilterTabAdapter -> {
                binding.rvBoards.layoutAnimation
                // Boards are reloaded only when toggleSingleSelect returns true for this position.
                if (filterTabAdapter.toggleSingleSelect(position)) {
                    viewModel.selectTab(filterTabAdapter.getItem(position))
                    boardsAdapter.reset(true)
                }
            }
            is BoardsAdapter -> {
                val data = adapter.getItem(position)
                when (view.id) {
                    R.id.layoutItemBoard -> {
                        Router.toBoard(data.id)
                    }
                    R.id.joinStateView -> {
                        // The join button is passed to enableAfterDelay with this lifecycle before
                        // the join sheet opens. The sheet also gets the board, the button and its
                        // row position.
                        view.enableAfterDelay(lifecycle)
                        JoinBoardSheet.joinBoard(
                            childFragmentManager,
                            userContext,
                            data,
                            view,
                            position,
                        )
                    }
                }
            }
        }
    }
}
