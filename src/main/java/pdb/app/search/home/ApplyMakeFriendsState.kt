/*
 * State reducer that puts new make-friends data into the existing makeFriends holder of
 * StableUiState.
 */
package pdb.app.search.home

import pdb.app.repo.typology.MakeFriendsData
import pdb.app.search.home.HomeTrendingSearchViewModel.StableUiState
import unnamed.withValue

// 更新 makeFriends
class ApplyMakeFriendsState(private val data: MakeFriendsData) : (StableUiState) -> StableUiState {
    /**
     * Other fields, including forceNotify, are copied unchanged.
     */
    override fun invoke(state: StableUiState): StableUiState =
        state.copy(
            makeFriends = state.makeFriends.withValue(data)
        )
}
