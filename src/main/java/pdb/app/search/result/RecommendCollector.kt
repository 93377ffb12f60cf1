/*
 * Shows recommendation results by hiding the search-context list, showing the recommendation list
 * only when it is non-empty, and refreshing the top adapter.
 */
package pdb.app.search.result

import android.view.View
import kotlinx.coroutines.flow.FlowCollector
import unnamed.RecommendResult

class RecommendCollector(private val fragment: SearchingResultFragment) : FlowCollector<RecommendResult> {
    suspend fun showRecommendations(result: RecommendResult) {
        // reset() runs before items() is read; a null item list then leaves every view and the
        // adapter unchanged.
        result.reset()
        val items = result.items()
        if (items != null) {
            val rvRecommend = fragment.getBinding().rvRecommend
            val isEmpty = items.isEmpty()
            fragment.getBinding().rvSearchContext.visibility = View.GONE
            rvRecommend.visibility = if (!isEmpty) View.VISIBLE else View.GONE
            // The advanced search entry is only shown while a state layout is set
            fragment.getAdvanceSearchView()?.run {
                visibility = if (fragment.getViewModel().stateLayout != null) View.VISIBLE else View.GONE
            }
            // The adapter gets the list even when it is empty and the recommendation list is
            // hidden.
            fragment.getTopAdapter().refresh(items)
        }
    }

    override suspend fun emit(value: RecommendResult) {
        showRecommendations(value)
    }
}
