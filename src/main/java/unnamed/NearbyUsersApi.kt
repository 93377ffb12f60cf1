/*
 * Declares Retrofit suspend GET endpoints for nearby users: an unparameterized summary call and a
 * details call paged by cursor and limit query parameters.
 */
package unnamed

import pdb.app.network.Result
import pdb.app.repo.user.NearbyDetailsData
import pdb.app.repo.user.NearbySummaryData
import retrofit2.http.GET
import retrofit2.http.Query

interface NearbyUsersApi {
    @GET("/api/v2/users/nearby/summary")
    suspend fun getNearbySummary(): Result<NearbySummaryData?>

    /**
     * Both arguments are non-null, so every request carries nextCursor and limit.
     */
    @GET("/api/v2/users/nearby/details/v2")
    suspend fun getNearbyDetails(
        @Query(value = "nextCursor") nextCursor: String,
        @Query(value = "limit") limit: Int
    ): Result<NearbyDetailsData>
}
