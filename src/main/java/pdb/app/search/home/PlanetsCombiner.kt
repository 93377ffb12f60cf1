/*
 * Pairs the isAsc flag with the planets data, unchanged, so both travel to PlanetsRenderer as one
 * ValuePair.
 */
package pdb.app.search.home

import pdb.app.personality.api.PlanetsData
import unnamed.ValuePair

class PlanetsCombiner : suspend (Boolean?, PlanetsData?) -> ValuePair<Boolean?, PlanetsData?> {

    override suspend fun invoke(
        isAsc: Boolean?, planetsData: PlanetsData?,
    ) = ValuePair(isAsc, planetsData)

}
