package pdb.app.search.home

import pdb.app.personality.api.PlanetsData

// Suspend helper to collect planets data
suspend fun HomeTrendingSearchViewModel.collectPlanetsData(data: PlanetsData) {
    // Overwrites any previous planets value; nothing is merged with earlier data.
    this.planetsState.value = data
}
