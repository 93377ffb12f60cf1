/*
 * Reducer on UiState that resets categories to null and keeps the other fields.
 */
package pdb.app.search.home

import pdb.app.search.home.HomeTrendingSearchViewModel.UiState

object ClearEmitState : (UiState) -> UiState {
    override fun invoke(state: UiState): UiState =
        state.copy(categories = null)
}
