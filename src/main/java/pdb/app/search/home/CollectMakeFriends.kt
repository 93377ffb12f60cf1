package pdb.app.search.home

import pdb.app.repo.typology.MakeFriendsData

// Suspend helper to collect make friends data
suspend fun HomeTrendingSearchViewModel.collectMakeFriends(data: MakeFriendsData) {
    // Applies each collected value through the ApplyMakeFriendsState reducer.
    updateState(ApplyMakeFriendsState(data))
}
