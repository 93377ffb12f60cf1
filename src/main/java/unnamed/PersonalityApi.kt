/*
 * Declares Retrofit endpoints under /api/v2 for personality types, per-type filters and cards, a
 * summary of types, and cursor-paged profile lists. Each call is a suspend function returning the
 * app's Result or ResultCursor wrapper.
 */
package unnamed

import pdb.app.network.Result
import pdb.app.network.ResultCursor
import pdb.app.personality.api.PlanetCardData
import pdb.app.personality.api.PlanetFiltersResult
import pdb.app.personality.api.PlanetsData
import pdb.app.personality.api.Types
import pdb.app.repo.profile.Profile
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface PersonalityApi {
    /**
     * The empty companion lets other code attach extension functions to PersonalityApi.Companion.
     */
    companion object

    @GET("/api/v2/types")
    suspend fun getTypes(): ResultCursor<List<Types>>

    @GET("/api/v2/personalities/{typeId}/filters")
    suspend fun getFilters(
        @Path("typeId") typeId: String
    ): Result<PlanetFiltersResult>

    @GET("/api/v2/personalities/{typeId}/cards")
    suspend fun getCards(@Path("typeId") typeId: String): Result<PlanetCardData>

    @GET("/api/v2/summary/types")
    suspend fun getSummaryTypes(): Result<PlanetsData>

    /**
     * Retrofit leaves a null nextCursor out of the query, so the default call requests the first
     * page of 10.
     */
    @GET("/api/v2/personalities/{typeId}/pureProfiles")
    suspend fun getPlanetProfiles(
        @Path("typeId") typeId: String,
        @Query("source") source: String,
        @Query("sourceID") sourceID: String,
        @Query("nextCursor") nextCursor: String? = null,
        @Query("limit") limit: Int = 10
    ): ResultCursor<List<Profile>>

}
