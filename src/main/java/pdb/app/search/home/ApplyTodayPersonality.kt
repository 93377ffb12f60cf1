/*
 * State reducer that replaces the whole today-personality list in StableUiState with the given
 * one.
 */
package pdb.app.search.home

import pdb.app.repo.typology.TodayPersonalityData
import pdb.app.search.home.HomeTrendingSearchViewModel.StableUiState

// 更新 todayPersonalityData
class ApplyTodayPersonality(private val list: List<TodayPersonalityData>) : (StableUiState) -> StableUiState {
    /**
     * The list is assigned directly, without withValue.
     */
    override fun invoke(state: StableUiState): StableUiState =
        state.copy(
            todayPersonalityData = list
        )
}
