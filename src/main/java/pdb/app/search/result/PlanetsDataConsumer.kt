/*
 * Suspending callback that publishes each received planets payload into the model's planets state.
 */
package pdb.app.search.result

import pdb.app.personality.api.PlanetsData
import unnamed.publish

class PlanetsDataConsumer constructor(
    private val model: SearchingResultViewModel,
) : suspend (PlanetsData) -> Unit {
    override suspend fun invoke(data: PlanetsData) {
        model.planetsState().publish(data)
    }
}
