/*
 * Writes a premium banner state into the fragment's banner, built from the given data with the
 * Subcategory type and an 8 dp value.
 */
package pdb.app.profilebase.listdetail

import androidx.compose.ui.unit.dp
import pdb.app.repo.user.PremiumBannerData
import unnamed.PremiumBannerState
import unnamed.PremiumBannerType

class PremiumBannerCollector(private val fragment: ProfileListDetailFragment) {
    suspend fun collect(data: PremiumBannerData) {
        fragment.binding.premiumBanner.getState().value =
            PremiumBannerState(data, PremiumBannerType.Subcategory, 8.dp)
    }
}
