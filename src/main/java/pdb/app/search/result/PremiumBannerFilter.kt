package pdb.app.search.result

import android.view.View
import kotlinx.coroutines.flow.FlowCollector

class PremiumBannerFilter<T>(
    private val downstream: FlowCollector<T>,
    private val fragment: SearchingResultFragment
) : FlowCollector<T> {
    // Passes banner data on only while the banner view is visible
    override suspend fun emit(value: T) {
        // Data arriving while hidden is dropped, not replayed when the banner later becomes
        // visible.
        if (fragment.binding.premiumBannerView.visibility == View.VISIBLE) {
            downstream.emit(value)
        }
    }
}
