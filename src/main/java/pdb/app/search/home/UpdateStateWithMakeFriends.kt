/*
 * Reducer that puts new make-friends data into StableUiState's makeFriends holder; it has the same
 * body as ApplyMakeFriendsState, and applyMakeFriendsData uses this one.
 */
package pdb.app.search.home

import pdb.app.repo.typology.MakeFriendsData
import pdb.app.search.home.HomeTrendingSearchViewModel.StableUiState
import unnamed.withValue

class UpdateStateWithMakeFriends(private val data: MakeFriendsData) : (StableUiState) -> StableUiState {
    override fun invoke(state: StableUiState): StableUiState =
        state.copy(
            makeFriends = state.makeFriends.withValue(data)
        )
}
