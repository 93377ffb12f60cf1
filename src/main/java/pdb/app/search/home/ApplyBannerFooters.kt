/*
 * State reducer that puts a new banner footer list into StableUiState.
 */
package pdb.app.search.home

import pdb.app.repo.typology.BannerFooter
import pdb.app.search.home.HomeTrendingSearchViewModel.StableUiState
import unnamed.withValue

// 更新 Footers
class ApplyBannerFooters(private val list: List<BannerFooter>) : (StableUiState) -> StableUiState {
    /**
     * forceNotify gets the current time, so the result differs from the prior state even when the
     * list is unchanged.
     */
    override fun invoke(state: StableUiState): StableUiState =
        state.copy(
            footers = state.footers.withValue(list),
            forceNotify = System.currentTimeMillis()
        )
}
