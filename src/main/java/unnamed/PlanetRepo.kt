package unnamed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import pdb.app.personality.api.Planet

/** The personality planets offered at onboarding check-in. */
object PlanetRepo {
    /** The planets once; an error answer throws. */
    fun planetList(): Flow<List<Planet>> = flow {
        val result = ApiProvider.retrofit.create(PersonalityApi::class.java).getSummaryTypes()
        result.error.throwIfFailed()
        emit(result.data?.results.orEmpty())
    }
}
