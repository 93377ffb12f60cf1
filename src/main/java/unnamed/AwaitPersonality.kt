package unnamed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import pdb.app.personality.api.PlanetsData

/** The summary's planets once, from [api]; a failed answer throws, with a toast when [showToast]. */
fun awaitPersonality(companion: PersonalityApi.Companion, api: PersonalityApi, showToast: Boolean): Flow<PlanetsData> = flow {
    val result = api.getSummaryTypes()
    result.error.throwIfFailed(showToast)
    emit(result.data)
}
