/*
 * Applies a ResultState to the results screen: the load state sets the visibility of the context
 * list and advanced search entry, or asks for more, then any result list is diffed into the
 * adapter.
 */
package pdb.app.search.result

import android.view.View
import unnamed.AdapterItem
import unnamed.Analytics3
import unnamed.LoadState
import unnamed.ResultState

class SearchStateCollector(private val fragment: SearchingResultFragment) {
    suspend fun invoke(resultState: ResultState) {
        when (resultState.state()) {
            LoadState.RESET -> {
                fragment.getBinding().rvSearchContext.visibility = View.GONE
                fragment.getAdvanceSearchView()?.visibility = View.GONE
            }
            LoadState.EMPTY -> {
                fragment.getBinding().rvSearchContext.visibility = View.VISIBLE
                fragment.getAdvanceSearchView()?.visibility = View.VISIBLE
            }
            LoadState.REQUEST_NEXT -> {
                // REQUEST_NEXT calls requestLoad with true; states not listed here change no
                // views.
                fragment.getResultAdapter().requestLoad(true)
            }
            else -> {}
        }
        val items = resultState.result() as List<AdapterItem>?
        if (items != null) {
            fragment.getResultAdapter().refreshWithDiff(items)
            // The event is logged only for a non-empty list, so an empty result still refreshes
            // the adapter without logging.
            if (items.isNotEmpty()) {
                Analytics3.logEvent("advancedSearchResultShow")
            }
        }
    }
}
