package pdb.app.search.home

import pdb.app.repo.typology.MakeFriendsData

// Suspend helper to apply MakeFriendsData update
suspend fun HomeTrendingSearchViewModel.applyMakeFriendsData(data: MakeFriendsData) {
    // Passes a reducer to updateState instead of mutating state directly.
    updateState(UpdateStateWithMakeFriends(data))
}
