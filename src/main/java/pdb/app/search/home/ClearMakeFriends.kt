/*
 * Stateless reducer that sets the makeFriends holder's value to null; unlike ClearBannerFooters,
 * it leaves forceNotify untouched.
 */
package pdb.app.search.home

import pdb.app.repo.typology.MakeFriendsData
import pdb.app.search.home.HomeTrendingSearchViewModel.StableUiState
import unnamed.withValue

object ClearMakeFriends : (StableUiState) -> StableUiState {
    override fun invoke(state: StableUiState): StableUiState =
        state.copy(
            makeFriends = state.makeFriends.withValue<MakeFriendsData?>(null)
        )
}
