/*
 * State reducer that swaps in new chemistry tab data, leaving every other StableUiState field as
 * it was.
 */
package pdb.app.search.home

import pdb.app.repo.typology.ChemistryTabData
import pdb.app.search.home.HomeTrendingSearchViewModel.StableUiState

// 化学数据更新
class ApplyChemistryTab(private val chemistryTabData: ChemistryTabData) : (StableUiState) -> StableUiState {
    override fun invoke(state: StableUiState): StableUiState =
        state.copy(
            chemistryTabData = chemistryTabData
        )
}
