package pdb.app.search.result

import android.view.View
import kotlinx.coroutines.flow.FlowCollector
import pdb.app.repo.user.PremiumBannerData

class PremiumBannerFilter(
    private val downstream: FlowCollector<PremiumBannerData>,
    private val fragment: SearchingResultFragment
) : FlowCollector<PremiumBannerData> {
    // Passes banner data on only while the banner view is visible
    override suspend fun emit(value: PremiumBannerData) {
        // Data arriving while hidden is dropped, not replayed when the banner later becomes
        // visible.
        if (fragment.binding.premiumBannerView.visibility == View.VISIBLE) {
            downstream.emit(value)
        }
    }
}
