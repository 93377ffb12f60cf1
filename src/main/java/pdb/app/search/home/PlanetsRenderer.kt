/*
 * Shows the planets view once planets data arrives, setting its title and results and passing
 * isAsc for their order.
 */
package pdb.app.search.home

import androidx.core.view.isVisible
import pdb.app.personality.api.PlanetsData
import unnamed.ValuePair

class PlanetsRenderer(
    private val fragment: HomeTrendingSearchFragment,
) : suspend (ValuePair<Boolean?, PlanetsData?>) -> Unit {

    override suspend fun invoke(pair: ValuePair<Boolean?, PlanetsData?>) {
        val (isAsc, planetsData) = pair
        // Null data leaves the view as it was; this method never hides it.
        if (planetsData != null) {
            fragment.binding.planetsView.isVisible = true
            fragment.binding.planetsView.setTitle(planetsData.title)
            // Null results become an empty list, and a null isAsc counts as false.
            fragment.binding.planetsView.setPlanets(planetsData.results.orEmpty(), isAsc == true)
        }
    }

}
