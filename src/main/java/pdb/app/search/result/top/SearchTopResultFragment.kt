/*
 * Shows the top search results from SearchingResultViewModel in a RecyclerView, with an
 * empty-state card that offers to search boards or users instead. onCreateView sets up that empty
 * card on stateLayout, and onViewCreated then attaches the adapter and starts three collectors.
 * topResult drives the layout state and the list, searchKey clears the list, and inputText
 * rewrites the empty-card labels. Clicks from the nested adapters all arrive in onItemClick, which
 * picks an action by adapter type and view id. When the "scene" argument is true, a chosen profile
 * or list is handed back to the calling activity instead of being opened.
 */
package pdb.app.search.result.top

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.coroutines.launch
import pdb.app.base.router.Router
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.wigets.PDBActionButton
import pdb.app.base.wigets.StateLayout
import pdb.app.common.BaseUserFragment
import pdb.app.common.rate.InAppRateSheet
import pdb.app.profilebase.ProfileAdapter
import pdb.app.profilebase.ProfileListsAdapter
import pdb.app.repo.profile.ProfileItem
import pdb.app.search.R
import pdb.app.search.databinding.FragmentSearchResultTopBinding
import pdb.app.search.result.SearchingResultViewModel
import unnamed.BoardTab
import unnamed.OnItemClickListener
import unnamed.ProfileListsItem
import unnamed.ProfileListsTab
import unnamed.ProfilesTab
import unnamed.ResultItem
import unnamed.TabItem
import unnamed.TopResultState
import unnamed.UserSettingPage
import unnamed.UsersTab
import unnamed.ViewBindingProperty
import unnamed.clipToRoundedOutline
import unnamed.dpToPx
import pdb.app.base.R as BaseR
import pdb.app.profilebase.R as PR
import pdb.app.wording.R as WR

internal class SearchTopResultFragment : BaseUserFragment<SearchingResultViewModel>(
        R.layout.fragment_search_result_top,
        SearchingResultViewModel::class.java,
        true
), OnItemClickListener {

    /**
     * If the root view is a StateLayout, the binding is built on its content view, so the
     * binding's views come from that content. If the root is not a StateLayout, or findContentView
     * returns null, the binding falls back to the root view.
     */
    private val bindingDelegate = ViewBindingProperty { fragment: Fragment ->
        val view = fragment.requireView()
        FragmentSearchResultTopBinding.bind(
                (if (view is StateLayout) view.findContentView() else null) ?: fragment.requireView()
        )
    }
    private val binding by bindingDelegate

    /**
     * These two buttons stay null until stateLayout inflates the empty layout and runs
     * emptyBinding, so every use of them goes through safe calls.
     */
    private var boardButton: PDBActionButton? = null
    private var usersButton: PDBActionButton? = null

    /**
     * The adapter is created with the fragment, but its click callback is only set in
     * onViewCreated. The "view all boards" action switches to a BoardTab with an empty string, the
     * same as the board button on the empty card.
     */
    private val resultAdapter = TopResultAdapter(onViewAllBoardsClick = {
        viewModel.switchTab(
                BoardTab(""))
    })

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // The base inflation runs first, and the empty-state settings on stateLayout are applied
        // before the view is returned.
        val result = super.onCreateView(inflater, container, savedInstanceState)
        stateLayout.emptyLayoutId =
                R.layout.view_top_no_result
        // The lambda receives the inflated empty view. It looks up the buttons, rounds the first
        // child by 8dp, and wires each button to a tab switch. It also sets the labels from the
        // current inputText value, so they are correct before inputText emits again.
        stateLayout.emptyBinding = {
            boardButton = it.findViewById(R.id.btnSearchBoard)
            usersButton = it.findViewById(R.id.btnSearchUsers)
            usersButton?.isVisible = true

            // round the corners of the empty card
            val contentView = (it as ViewGroup).getChildAt(0)
            contentView.clipToRoundedOutline(
                    8.dpToPx(requireContext()).toFloat()
            )

            it.updateLayoutParams<FrameLayout.LayoutParams> {
                // updateLayoutParams casts the existing params to FrameLayout.LayoutParams and
                // throws if they are another type. TOP gravity pins the card to the top of its
                // parent.
                gravity = Gravity.TOP
            }

            val resultModel = getViewModel(SearchingResultViewModel::class.java, true) as SearchingResultViewModel

            boardButton?.setOnClickListener { v ->
                resultModel.switchTab(
                        BoardTab(""))
            }
            usersButton?.setOnClickListener { v ->
                resultModel.switchTab(
                        UsersTab(
                                ""))
            }

            val query = viewModel.inputText().value.orEmpty()
            boardButton?.textView?.text =
                    getString(WR.string.seach_top_empty_to_board, query)

            usersButton?.textView?.text =
                    getString(WR.string.search_top_empty_to_users, query)
        }
        return result
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.topResultRecyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding.topResultRecyclerView.adapter = resultAdapter
        // Without this callback, item clicks from the adapter never reach onItemClick.
        resultAdapter.callback = this

        // Retry repeats the search with the last search key. A null or empty key does nothing, so
        // the error state stays.
        stateLayout.setOnErrorRetryClick {
            val searchKey = viewModel.searchKey().value
            if (!searchKey.isNullOrEmpty()) {
                viewModel.search(searchKey)
            }
        }

        // Each emission of the input text updates the empty-card labels. If the card has not been
        // inflated yet, nothing happens.
        launch {
            viewModel.inputText().collect {
                updateEmptyHints(it)
            }
        }
        lifecycleScope.launch {
            // Results are collected only while the view is RESUMED. The collector is cancelled
            // below that state and restarts on each resume, which re-applies the latest state.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.topResult().collect {
                    updateResults(it)
                }
            }
        }
        launch {
            // A new search key clears the adapter, so the previous query's cells do not show while
            // new results load.
            viewModel.searchKey().collect {
                onQueryChanged(it)
            }
        }

    }

    private fun updateEmptyHints(query: String?) {
        // A null query becomes "", so the format argument is never null.
        val query = query.orEmpty()
        boardButton?.textView?.text =
                getString(WR.string.seach_top_empty_to_board, query)

        usersButton?.textView?.text =
                getString(WR.string.search_top_empty_to_users, query)
    }

    private fun updateResults(topResultState: TopResultState) {
        // The layout state is always applied. When cells is null, for example on a state-only
        // update, the list keeps its previous content.
        stateLayout.setState(topResultState.state)
        val data = topResultState.cells
        if (data != null) {
            resultAdapter.replaceAll(data)
        }
    }

    private fun onQueryChanged(query: String?) {
        // Only non-null keys reset the adapter, so a null key leaves the current list in place.
        if (query != null) {
            resultAdapter.reset()
        }
    }

    override fun onItemClick(
            adapter: BaseAdapter<*>,
            v: View,
            position: Int
    ) {
        // Clicks are routed by the adapter that raised them. Adapter types or view ids that are
        // not matched are ignored.
        when (adapter) {
            is ProfileAdapter -> {
                val item = adapter.getItem(position)
                when (v.id) {
                    R.id.btnTopResultViewAll -> {
                        // switch search
                        viewModel.switchTab(
                                ProfilesTab(
                                        "",
                                        null
                                )
                        )
                    }
                    PR.id.layoutItemProfile -> {
                        val profile = item as ProfileItem
                        // If arguments is null, or the "scene" key is missing or false, this is
                        // false and the profile opens normally.
                        val isForSelectPerson = arguments?.getBoolean("scene") == true
                        if (isForSelectPerson) {
                            val activity = activity
                            if (activity != null) {
                                activity.setResult(
                                        Activity.RESULT_OK,
                                        Intent().apply {
                                            putExtra(
                                                    "searchResult",
                                                    Router.SearchResult(
                                                            profile.id(),
                                                            profile.title(),
                                                            UserSettingPage.PROFILE.text
                                                    )
                                            )
                                        }
                                )
                            }
                            // The activity is finished even when it is null at setResult time. The
                            // return stops Router.toProfile from running in select mode.
                            getActivity()?.finish()
                            return
                        }
                        Router.toProfile(
                                profile.id(), InAppRateSheet.shouldShowRateSheet()
                        )
                    }
                    // An item under this id is cast to ProfileListsItem, and the cast throws if
                    // the adapter holds a different type there.
                    PR.id.layoutItemProfileList -> {
                        openSearchResult(item as ProfileListsItem)
                    }
                }
            }
            is ProfileListsAdapter -> {
                // profile list result
                when (v.id) {
                    // "View all" from the profile-list section switches to the profile-lists tab
                    // with an empty string and null.
                    R.id.btnTopResultViewAll -> {
                        viewModel.switchTab(
                                ProfileListsTab(
                                        "",
                                        null
                                )
                        )
                    }
                    PR.id.layoutItemProfileList -> {
                        openSearchResult(adapter.getItem(position) as ProfileListsItem)
                    }
                }
            }
            is TopResultAdapter -> {
                // Only the tab action view is handled; other clicks from the top-level adapter are
                // ignored.
                if (v.id == BaseR.id.topTabAction) {
                    val item = adapter.getItem(position)
                    // Only tab types 3 and 4 have an action here; any other value is ignored. The
                    // cast throws if the item is not a TabItem.
                    when ((item as TabItem).tabType()) {
                        3 -> {
                            viewModel.switchTab(
                                    BoardTab("")
                            )
                        }
                        4 -> {
                            viewModel.switchTab(
                                    UsersTab("")
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Works like the profile branch of onItemClick, but sends the list's id and name tagged as
     * SUBCATEGORY. When "scene" is false, it opens the subcategory instead.
     */
    private fun openSearchResult(result: ProfileListsItem) {
        val isForSelectPerson = arguments?.getBoolean("scene") == true
        if (isForSelectPerson) {
            val activity = activity
            if (activity != null) {
                activity.setResult(
                        Activity.RESULT_OK,
                        Intent().apply {
                            putExtra(
                                    "searchResult",
                                    Router.SearchResult(
                                            result.id(),
                                            result.name(),
                                            UserSettingPage.SUBCATEGORY.text
                                    )
                            )
                        }
                )
            }
            getActivity()?.finish()
            return
        }
        // The current answer of shouldShowRateSheet is passed along with the id.
        Router.toSubcategory(result.id(), InAppRateSheet.shouldShowRateSheet())
    }
}
