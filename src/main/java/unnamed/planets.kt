package unnamed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import pdb.app.personality.api.PlanetsData

/**
 * The planets (four-letter types) of the summary, once.
 */
fun PersonalityApi.Companion.planets(api: PersonalityApi): Flow<PlanetsData> = flow {
    val result = api.getSummaryTypes()
    checkError(result.error)
    emit(requireNotNull(result.data))
}
