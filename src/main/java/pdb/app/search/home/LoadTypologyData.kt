package pdb.app.search.home

import kotlinx.coroutines.flow.collectLatest
import pdb.app.repo.typology.fetchTypologyFlow
import unnamed.logErrors

// Loads make-friends data from the typology API and applies each value to the state
suspend fun HomeTrendingSearchViewModel.loadTypologyData() {
    val api = typologyApi
    // collectLatest cancels applying an older value when a newer one arrives.
    fetchTypologyFlow(api).logErrors().collectLatest { data ->
        data?.let { applyMakeFriendsData(it) }
    }
}
