/*
 * Shows search results as a paged list of profile lists. The adapter, wrapped for load-more, pulls
 * pages from the view model's profile-list flow. Only the first page's load state is mirrored into
 * the fragment's state layout. Each non-null keyword emitted by the view model restarts paging. A
 * tapped item either goes back to the calling activity as a result, when the "scene" argument is
 * true, or opens the subcategory screen.
 */
package pdb.app.search.result.profilelist

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.coroutines.flow.map
import pdb.app.base.router.Router
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.ui.PagingState
import pdb.app.base.wigets.StateLayout
import pdb.app.common.BaseUserFragment
import pdb.app.common.rate.InAppRateSheet
import pdb.app.profilebase.ProfileListsAdapter
import unnamed.ProfileListsItem
import pdb.app.search.R
import pdb.app.search.databinding.FragmentSearchProfileListBinding
import pdb.app.search.result.SearchingResultViewModel
import unnamed.GroupType
import unnamed.LoadState
import unnamed.OnItemClickListener
import unnamed.ViewBindingProperty

class SearchProfileListResultFragment :
    BaseUserFragment<SearchingResultViewModel>(
        R.layout.fragment_search_profile_list,
        SearchingResultViewModel::class.java, true
    ), OnItemClickListener {
    // Binds to the content view when the root is wrapped in a StateLayout
    private val binding: FragmentSearchProfileListBinding by ViewBindingProperty { fragment: Fragment ->
        val root = fragment.requireView()
        // If the root is a StateLayout whose content view cannot be found, the binding falls back
        // to the root view itself.
        val contentView = if (root is StateLayout) {
            root.findContentView() ?: fragment.requireView()
        } else {
            fragment.requireView()
        }
        FragmentSearchProfileListBinding.bind(contentView)
    }
    private val adapter = ProfileListsAdapter()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        // The paging wrapper is tied to the fragment lifecycle, and each page request maps the
        // view model's pair into a PagingState.
        binding.recyclerView.adapter = adapter.withLoadMore(
            lifecycle,
            stateCallback = { index, state ->
                if (index <= 0) {
                    // Index 0 or below is the first page, so its loading, error or empty state
                    // shows full-screen; later pages force NONE on the state layout.
                    stateLayout.setState(state.loadState)
                } else {
                    stateLayout.setState(LoadState.NONE)
                }
            },
            createFlow = { viewModel.profileListsFlow().map { (first, second) -> PagingState(first, second) } }
        )
        // Retry after an error calls reset(true) to restart paging from the beginning.
        stateLayout.setOnErrorRetryClick { adapter.reset(true) }
        adapter.callback = this
        launch {
            // A null keyword is ignored, and every non-null emission resets the list so that it
            // reloads for the new query.
            viewModel.keywordFlow().collect { query ->
                if (query != null) {
                    adapter.reset()
                }
            }
        }
    }

    override fun onItemClick(adapter: BaseAdapter<*>, view: View, position: Int) {
        // The cast assumes every adapter item is a ProfileListsItem; any other type throws
        // ClassCastException.
        val item = adapter.getItem(position) as ProfileListsItem
        when (view.id) {
            pdb.app.profilebase.R.id.layoutItemProfileList -> {
                // Missing arguments or a missing "scene" key count as false and take the
                // navigation branch.
                if (arguments?.getBoolean("scene") == true) {
                    activity?.apply {
                        val data = Intent()
                        data.putExtra(
                            "searchResult",
                            Router.SearchResult(
                                item.id(),
                                item.name(),
                                GroupType.SUBCATEGORY.text
                            )
                        )
                        // The result is set with RESULT_OK and tagged with the subcategory group
                        // type, so the caller receives it once this activity finishes.
                        setResult(Activity.RESULT_OK, data)
                    }
                    activity?.finish()
                } else {
                    // The second argument passes whether the in-app rate sheet should be shown.
                    Router.toSubcategory(
                        item.id(),
                        InAppRateSheet.shouldShowRateSheet()
                    )
                }
            }
        }
    }
}
