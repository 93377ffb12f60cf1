/*
 * Replaces the premium banner view's state with the new banner data, typed as ContextSearch and
 * given a 12 dp value.
 */
package pdb.app.search.result

import androidx.compose.ui.unit.dp
import pdb.app.repo.user.PremiumBannerData
import unnamed.PremiumBannerState
import unnamed.PremiumBannerType

class PremiumBannerCollector(private val fragment: SearchingResultFragment) {
    suspend fun invoke(data: PremiumBannerData) {
        fragment.binding.premiumBannerView.getState().value = PremiumBannerState(
            data,
            PremiumBannerType.ContextSearch,
            12.dp
        )
    }
}
