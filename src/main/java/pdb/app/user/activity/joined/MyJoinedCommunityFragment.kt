/*
 * Shows a paged list of the boards a user has joined, with a total-count header, and lets the
 * viewer open a board or change its join state. The load-more wrapper calls the view model's
 * loadBoards for each page. The view model's boardsState supplies the full list so far, which is
 * diffed into the adapter, and totalCountState supplies the count text. Join events from the event
 * bus update rows in place.
 */
package pdb.app.user.activity.joined

import android.os.Bundle
import android.view.View
import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import pdb.app.base.router.Router
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.wigets.StateLayout
import pdb.app.profilebase.BaseUserCommentFragment
import pdb.app.profilebase.BoardsAdapter
import pdb.app.profilebase.R as ProfileR
import pdb.app.profilebase.board.join.JoinBoardSheet
import pdb.app.common.UserContext
import pdb.app.user.R
import pdb.app.user.activity.PDBUserCommunityViewModel
import pdb.app.user.databinding.LayoutTotalSortAndListBinding
import pdb.app.wording.R.string
import unnamed.EventBus
import unnamed.JoinBoardBusEvent
import unnamed.OnItemClickListener
import unnamed.ViewBindingProperty
import unnamed.enableAfterDelay
import unnamed.toLoadStateCallback

@StabilityInferred(parameters = 0)
class MyJoinedCommunityFragment :
  BaseUserCommentFragment<PDBUserCommunityViewModel>(
    R.layout.layout_total_sort_and_list,
    PDBUserCommunityViewModel::class.java
  ), OnItemClickListener {

  // When the root view is a StateLayout, bind to its content view instead.
  private val binding: LayoutTotalSortAndListBinding by ViewBindingProperty { fragment: Fragment ->
    val root = fragment.requireView()
    if (root is StateLayout) {
      // If the state layout has no content view, binding falls back to the root view itself.
      LayoutTotalSortAndListBinding.bind(root.findContentView() ?: fragment.requireView())
    } else {
      LayoutTotalSortAndListBinding.bind(fragment.requireView())
    }
  }

  private val userId: String by lazy {
    // The fragment needs a "uid" string argument; if it is missing, this throws on the first read,
    // not at creation.
    requireNotNull(requireArguments().getString("uid"))
  }
  private val boardsAdapter = BoardsAdapter()

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    binding.rvResults.layoutManager = LinearLayoutManager(requireContext())
    boardsAdapter.callback = this
    binding.searchFilterView.isVisible = false
    binding.stateLayout.addStateViews(
      binding.searchFilterView,
      binding.rvResults,
      binding.tvTotal,
      binding.bg
    )
    // Retry resets the view model and the adapter together, so that paging starts over on both
    // sides.
    binding.stateLayout.setOnErrorRetryClick {
      viewModel.reset()
      boardsAdapter.reset(true)
    }
    binding.rvResults.adapter = boardsAdapter.withLoadMore(
      lifecycle = lifecycle,
      enableEmpty = false,
      enableError = false,
      autoFillResult = false, // the rows come from boardsState (all boards so far); pages only drive the state
      loadMoreEntity = binding.stateLayout.toLoadStateCallback()
    ) {
      // Runs once per page the load-more wrapper requests; it adds no rows itself, since rows
      // arrive through boardsState.
      viewModel.loadBoards(userId)
    }
    launchWhenStarted {
      viewModel.boardsState.collect {
        // Each emission is the whole list, so the diff inserts only new or changed rows.
        boardsAdapter.refreshWithDiff(it)
      }
    }
    launchWhenStarted {
      viewModel.totalCountState.collect {
        binding.tvTotal.text = getString(string.x_total, it)
      }
    }
    launchWhenStarted {
      EventBus.observe {
        when (it) {
          is JoinBoardBusEvent -> {
            boardsAdapter.onJoinStateEvent(joinBoardEvent = it)
          }
        }
      }
    }
  }

  override fun onItemClick(adapter: BaseAdapter<*>, view: View, position: Int) {
    when (adapter) {
      is BoardsAdapter -> {
        val item = adapter.getItem(position)
        when (view.id) {
          ProfileR.id.layoutItemBoard -> {
            // Clears the unread count and redraws just this row before navigating, so the badge is
            // gone on return.
            item.updateUnread(0)
            adapter.notifyItemChanged(position)
            Router.toBoard(item.id)
          }
          ProfileR.id.joinStateView -> {
            // Join taps do nothing when the listed user is the current user, so people cannot
            // change join state from their own list.
            if (userId != UserContext.currentUserId()) {
              view.enableAfterDelay(lifecycle)
              JoinBoardSheet.joinBoard(childFragmentManager, userContext, item, view, position)
            }
          }
        }
      }
    }
  }
}
