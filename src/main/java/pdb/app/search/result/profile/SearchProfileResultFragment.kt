/*
 * Shows profile search results in a paged list with category filter chips, and either opens a
 * tapped profile or hands it back to the calling activity. onViewCreated wires the adapter's
 * load-more callback to the view model's loadProfiles and resets the adapter whenever the keyword
 * or the chosen filters change. The state layout covers the list only while it holds no items.
 * Filter chips are preselected from the view model's filter categories flow. Taps reach
 * onItemClick, where the "scene" argument decides between returning a result and navigating.
 */
package pdb.app.search.result.profile

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach
import pdb.app.base.router.Router
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.wigets.StateLayout
import pdb.app.common.BaseUserNoStateFragment
import pdb.app.common.rate.InAppRateSheet
import pdb.app.personality.PersonalityViewModel
import pdb.app.profilebase.ProfileAdapter
import pdb.app.profilebase.R
import pdb.app.repo.profile.ProfileItem
import pdb.app.search.R as SearchR
import pdb.app.search.databinding.FragmentSearchResultProfileBinding
import pdb.app.search.result.SearchingResultViewModel
import unnamed.FragmentBindingDelegate
import unnamed.LoadState
import unnamed.OnItemClickListener
import unnamed.UserSettingPage
import unnamed.handleErrors

class SearchProfileResultFragment :
    BaseUserNoStateFragment<SearchingResultViewModel>(
        SearchR.layout.fragment_search_result_profile,
        SearchingResultViewModel::class.java,
        true
    ),
    OnItemClickListener {

    // Binds to the StateLayout's content view when the root is a StateLayout
    private val binding: FragmentSearchResultProfileBinding by FragmentBindingDelegate { fragment: Fragment ->
        val root = fragment.requireView()
        if (root is StateLayout) {
            FragmentSearchResultProfileBinding.bind(root.findContentView())
        } else {
            FragmentSearchResultProfileBinding.bind(fragment.requireView())
        }
    }
    private val profileAdapter = ProfileAdapter()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val stateLayout = binding.profileStateLayout
        // Retry resets the adapter rather than calling the view model directly, so it takes the
        // same reload path as keyword and filter changes.
        stateLayout.setOnErrorRetryClick { profileAdapter.reset(true) }
        // Runs before the adapter and its load-more callback are set up below.
        viewModel.initProfileSearch()
        // Only the first and last selected filters are passed. One selection sends its id twice,
        // and an empty selection sends null, null.
        binding.categoryFilters.onFilterChanged = {
            viewModel.setProfileFilter(it.firstOrNull()?.id, it.lastOrNull()?.id)
            profileAdapter.reset(true)
        }
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        // With zero items the state layout shows the current load state. Once any item is present
        // it is set to NONE, so the list stays visible.
        binding.recyclerView.adapter = profileAdapter.configureLoadMore(lifecycle, resultCollect = { count, state ->
            if (count <= 0) stateLayout.setState(state.loadState)
            else stateLayout.setState(LoadState.NONE)
        }, loadMoreAction = {
            viewModel.loadProfiles()
        })
        profileAdapter.callback = this
        // Null keywords are ignored. Each non-null emission clears the list.
        launch { viewModel.keywordFlow().collect { if (it != null) profileAdapter.reset(true) } }
        launch {
            viewModel.filterCategories()
                .onEach {
                    // Emissions arriving after destruction are dropped, because binding needs the
                    // fragment's view.
                    if (lifecycle.currentState == Lifecycle.State.DESTROYED) return@onEach
                    // A null result leaves the chips unchanged.
                    it.result?.let { filters ->
                        binding.categoryFilters.selectFilters(filters.results.map { PersonalityViewModel.FilterOption(it) })
                    }
                }
                .handleErrors()
                .collect()
        }
    }

    override fun onItemClick(adapter: BaseAdapter<*>, view: View, position: Int) {
        when (adapter) {
            is ProfileAdapter -> {
                val item = adapter.getItem(position)
                // Only taps on the profile item root are handled. Other views in the row are
                // ignored.
                when (view.id) {
                    R.id.layoutItemProfile -> {
                        val item = item as ProfileItem
                        // Picker mode: hand the selection back to the calling activity
                        val isSearch = arguments?.getBoolean("scene") == true
                        if (isSearch) {
                            activity?.let {
                                val data = Intent().apply {
                                    putExtra(
                                        "searchResult",
                                        Router.SearchResult(
                                            item.id(), item.title(), UserSettingPage.PROFILE.text
                                        )
                                    )
                                }
                                // The result carries the item's id and title plus the PROFILE page
                                // text under the "searchResult" key.
                                it.setResult(Activity.RESULT_OK, data)
                            }
                            activity?.finish()
                            // Returning here keeps picker mode from also opening the profile.
                            return
                        }
                        Router.toProfile(item.id(), InAppRateSheet.shouldShowRateSheet())
                    }
                    else -> return
                }
            }
            else -> return
        }
    }
}
