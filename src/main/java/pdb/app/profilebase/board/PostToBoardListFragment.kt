/*
 * Builds a search field above a paged board list in code. Each edit sends the trimmed text to the
 * view model's submitQuery. The state flow collected in onViewCreated refreshes the list from
 * state.result and, on REQUEST_NEXT, cancels the running load and starts the first page again.
 * loadNextPage runs the view model's loadBoards in one job at a time and is called on view
 * creation, by the collector, and whenever the list nears its end. Tapping a board hands it to the
 * activity-scoped CreatePostViewModel and pops the back stack.
 */
package pdb.app.profilebase.board

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import pdb.app.base.router.BasicCoverNameInfo
import pdb.app.base.ui.BaseAdapter
import pdb.app.profilebase.BoardsAdapter
import pdb.app.profilebase.post.CreatePostViewModel
import pdb.app.repo.board.Board
import unnamed.LoadState
import unnamed.OnItemClickListener
import unnamed.dpToPx

/**
 * Picks the board a new post goes to: a search field over the boards the user can post to.
 * Choosing one sets it on the post being written and goes back.
 */
class PostToBoardListFragment : Fragment(), OnItemClickListener {

    /**
     * Scoped to this fragment, so the query and the pages loaded so far live exactly as long as
     * the fragment does.
     */
    private val viewModel by lazy { ViewModelProvider(this)[PostToBoardListViewModel::class.java] }

    private val boardsAdapter = BoardsAdapter()

    /**
     * The one page load in flight; loadNextPage returns early while it is active, so repeated
     * scroll callbacks never start parallel loads.
     */
    private var loadJob: Job? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val padding = dpToPx(16, context)
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundResource(pdb.app.base.R.color.window_bg)
            // A clickable root consumes touches, so taps on empty space don't reach views behind
            // this fragment.
            isClickable = true
            addView(EditText(context).apply {
                id = View.generateViewId()
                hint = context.getString(pdb.app.wording.R.string.search)
                setSingleLine()
                setPadding(padding, padding, padding, padding)
                addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
                    override fun afterTextChanged(s: Editable?) {
                        // Runs on every edit; a null text becomes an empty query, and surrounding
                        // spaces are trimmed, so " cat " and "cat" submit the same query.
                        viewModel.submitQuery(s?.toString()?.trim().orEmpty())
                    }
                })
            }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            addView(RecyclerView(context).apply {
                layoutManager = LinearLayoutManager(context)
                adapter = boardsAdapter
                addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        val manager = recyclerView.layoutManager as LinearLayoutManager
                        // Prefetch threshold: with 20 items a load is asked for once position 17
                        // is the last visible. The check runs on every scroll callback, and
                        // loadNextPage drops the calls made while a load is running.
                        if (manager.findLastVisibleItemPosition() >= boardsAdapter.itemCount - 3) loadNextPage()
                    }
                })
            }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        boardsAdapter.callback = this
        viewModel.observeQueries()
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.state.collect { state ->
                    state.result?.let { boardsAdapter.refreshWithDiff(it) }
                    // A new query asks for its first page.
                    if (state.state == LoadState.REQUEST_NEXT) {
                        // Without this cancel, a load still running for the old query would make
                        // loadNextPage skip the new query's first page.
                        loadJob?.cancel()
                        loadNextPage()
                    }
                }
            }
        }
        // Starts the first page as soon as the view exists, without waiting for a state from the
        // collector above.
        loadNextPage()
    }

    private fun loadNextPage() {
        if (loadJob?.isActive == true) return
        // The values collected here are dropped; the list only changes through viewModel.state,
        // collected in onViewCreated.
        loadJob = viewLifecycleOwner.lifecycleScope.launch { viewModel.loadBoards().collect() }
    }

    override fun onItemClick(adapter: BaseAdapter<*>, view: View, position: Int) {
        // Positions that do not hold a Board are ignored.
        val board = boardsAdapter.getItem(position) as? Board ?: return
        // A tap on the card's join state view does not choose the board.
        if (view.id == pdb.app.profilebase.R.id.joinStateView) return
        // Activity-scoped, so any fragment of this activity that asks for CreatePostViewModel gets
        // the same instance and sees the chosen board.
        ViewModelProvider(requireActivity())[CreatePostViewModel::class.java]
            .setBoard(BasicCoverNameInfo(board.id, board.name(), board.coverUrl()), requireContext())
        parentFragmentManager.popBackStack()
    }
}
