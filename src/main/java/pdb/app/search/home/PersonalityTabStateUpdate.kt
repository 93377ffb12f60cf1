package pdb.app.search.home

import pdb.app.repo.typology.PersonalityTabData
import pdb.app.search.home.HomeTrendingSearchViewModel.StableUiState

/**
 * Applies the Discover page's tab configuration: the search box of the page (the v2 search when
 * the server sends one) and a fresh forceNotify, so the page redraws its sections for the new
 * tabs even when nothing else changed.
 */
class PersonalityTabStateUpdate(private val tabData: PersonalityTabData) : (StableUiState) -> StableUiState {
    override fun invoke(state: StableUiState): StableUiState =
        state.copy(
            search = tabData.searchV2 ?: tabData.search,
            forceNotify = System.currentTimeMillis(),
        )
}
