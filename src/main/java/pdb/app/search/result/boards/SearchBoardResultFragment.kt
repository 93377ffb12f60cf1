/*
 * Shows board search results as a paged list inside a state layout, driven by the searching view
 * model. The adapter's load-more wrapper collects pages from the view model's board search flow
 * and reports the item count and load state. Those decide whether the state layout shows its load
 * state or just the list. A non-null keyword or an error retry resets the adapter. Join events
 * from the event bus update rows in place, and taps open a board or a join sheet.
 */
package pdb.app.search.result.boards

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.coroutines.flow.map
import pdb.app.base.router.Router
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.ui.PagingState
import pdb.app.base.wigets.StateLayout
import pdb.app.profilebase.BaseUserCommentFragment
import pdb.app.profilebase.BoardsAdapter
import pdb.app.profilebase.R as ProfileR
import pdb.app.profilebase.board.join.JoinBoardSheet
import pdb.app.search.R
import pdb.app.search.databinding.FragmentSearchBoradResultBinding
import pdb.app.search.result.SearchingResultViewModel
import unnamed.BoardItem
import unnamed.EventBus
import unnamed.JoinBoardBusEvent
import unnamed.LoadState
import unnamed.OnItemClickListener
import unnamed.ViewBindingProperty
import unnamed.enableAfterDelay

class SearchBoardResultFragment :
    BaseUserCommentFragment<SearchingResultViewModel>(
        R.layout.fragment_search_borad_result,
        vm = SearchingResultViewModel::class.java,
        forShared = true,
    ),
    OnItemClickListener {

    private val boardsAdapter = BoardsAdapter()
    /**
     * Resolved from requireView(), so it can only be read while the fragment has a view.
     */
    private val binding: FragmentSearchBoradResultBinding by ViewBindingProperty { fragment: Fragment ->
        val view = fragment.requireView()
        // When the root is wrapped in a StateLayout, bind against its content view.
        val root = if (view is StateLayout) {
            view.findContentView()
        } else {
            fragment.requireView()
        }
        FragmentSearchBoradResultBinding.bind(root)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        // With no items, the page's load state drives the state layout; once any item exists, NONE
        // keeps the list visible even if a later page fails.
        binding.recyclerView.adapter = boardsAdapter.withLoadMore(lifecycle,
            stateCallback = { count, state ->
                if (count <= 0) {
                    binding.stateLayout.setState(state.loadState)
                } else {
                    binding.stateLayout.setState(LoadState.NONE)
                }
            },
            createFlow = { viewModel.searchBoards().map { PagingState(it.boards, it.state) } }
        )

        // Retry goes through the same adapter reset used when a new keyword arrives.
        binding.stateLayout.setOnErrorRetryClick {
            boardsAdapter.reset(true)
        }

        // Routes row and join-button taps to onItemClick.
        boardsAdapter.callback = this

        launch {
            viewModel.searchKeyword().collect {
                // A null keyword is ignored, so current results stay on screen.
                if (it != null) boardsAdapter.reset()
            }
        }

        launch {
            EventBus.watch { event ->
                if (event is JoinBoardBusEvent) {
                    // Updates join state on existing rows without reloading the list.
                    boardsAdapter.onJoinStateEvent(event)
                }
            }
        }
    }

    override fun onItemClick(adapter: BaseAdapter<*>, view: View, position: Int) {
        // Throws IllegalArgumentException if any other adapter reports a click.
        require(adapter is BoardsAdapter)

        val item = adapter.getItem(position) as BoardItem

        when {
            view.id == ProfileR.id.layoutItemBoard -> {
                Router.toBoard(item.id)
            }

            view.id == ProfileR.id.joinStateView -> {
                view.enableAfterDelay(lifecycle)
                JoinBoardSheet.joinBoard(childFragmentManager, userContext, item, view, position)
            }
        }
    }
}
