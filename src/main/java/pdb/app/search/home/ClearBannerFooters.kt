/*
 * Stateless reducer that sets the footer value to null and stamps forceNotify with the current
 * time.
 */
package pdb.app.search.home

import pdb.app.repo.typology.BannerFooter
import pdb.app.search.home.HomeTrendingSearchViewModel.StableUiState
import unnamed.withValue

/**
 * A single object is enough because it holds no data.
 */
object ClearBannerFooters : (StableUiState) -> StableUiState {
    override fun invoke(state: StableUiState): StableUiState =
        state.copy(
            footers = state.footers.withValue<List<BannerFooter>?>(null),
            forceNotify = System.currentTimeMillis()
        )
}
