/*
 * Retrofit endpoints for a user's page, each keyed by the userId path segment. They read, create
 * and replace its PDBPageStatus, page through saves and votes, and delete votes.
 */
package unnamed

import pdb.app.network.Result
import pdb.app.network.ResultCursor
import pdb.app.network.bean.NoDataResult
import pdb.app.repo.pdbpage.PDBPageSaveRecord
import pdb.app.repo.pdbpage.PDBPageStatus
import pdb.app.repo.pdbpage.PDBPageVoteRecord
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface PdbPageApi {
    @GET("/api/v2/users/{userId}/page")
    suspend fun getPage(@Path("userId") userId: String): Result<PDBPageStatus?>

    @POST("/api/v2/users/{userId}/page")
    suspend fun addPage(@Path("userId") userId: String): Result<PDBPageStatus?>

    /**
     * Sends the whole status as the request body; the response reports only the outcome, with no
     * data.
     */
    @PUT("/api/v2/users/{userId}/page")
    suspend fun updatePage(
        @Path("userId") userId: String,
        @Body status: PDBPageStatus
    ): NoDataResult

    /**
     * Cursor-paged: nextCursor goes as a query parameter, and limit defaults to 10 records per
     * request. The votes endpoint below takes the same parameters.
     */
    @GET("/api/v2/users/{userId}/page/saves")
    suspend fun getPageSaves(
        @Path("userId") userId: String,
        @Query("nextCursor") nextCursor: String,
        @Query("limit") limit: Int = 10
    ): ResultCursor<List<PDBPageSaveRecord>>

    @GET("/api/v2/users/{userId}/page/votes")
    suspend fun getPageVotes(
        @Path("userId") userId: String,
        @Query("nextCursor") nextCursor: String,
        @Query("limit") limit: Int = 10
    ): ResultCursor<List<PDBPageVoteRecord>>

    @DELETE("/api/v2/users/{userId}/page/votes")
    suspend fun deletePageVotes(@Path("userId") userId: String): NoDataResult
}
