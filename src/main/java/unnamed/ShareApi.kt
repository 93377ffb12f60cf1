/*
 * Retrofit interface that fetches full share links for a source and source ID.
 */
package unnamed

import pdb.app.network.Result
import pdb.app.repo.common.ResourceData
import retrofit2.http.GET
import retrofit2.http.Query

interface ShareApi {

    @GET("/api/v2/share/fullLinks")
    suspend fun fetchFullLinks(
        @Query("source") source: String,
        @Query("sourceID") sourceID: String
    ): Result<ResourceData>

}
