/*
 * Switches the screen between result mode and input mode from each emitted Boolean, showing or
 * hiding the tab bar and the results pager together.
 */
package pdb.app.search.result

import android.view.View
import kotlinx.coroutines.flow.FlowCollector
import unnamed.hideKeyboard

class SearchModeCollector(private val fragment: SearchingResultFragment) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        applySearchVisibility(value)
    }

    suspend fun applySearchVisibility(showResults: Boolean) {
        val binding = fragment.binding
        binding.searchTopTab.visibility = if (showResults) View.VISIBLE else View.GONE
        binding.resultsPager.visibility = if (showResults) View.VISIBLE else View.GONE
        // Entering results also hides both suggestion lists, jumps to page 0 without animation and
        // closes the keyboard; leaving results changes nothing else.
        if (showResults) {
            binding.rvSearchContext.visibility = View.GONE
            binding.rvRecommend.visibility = View.GONE
            binding.resultsPager.setCurrentItem(0, false)
            hideKeyboard(binding.searchView.editText)
        }
    }
}
