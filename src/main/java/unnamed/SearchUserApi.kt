/*
 * Retrofit suspend calls for two user searches; each takes a query, a nextCursor and a limit that
 * defaults to 10.
 */
package unnamed

import pdb.app.network.Result
import pdb.app.network.ResultCursor
import pdb.app.repo.user.User
import retrofit2.http.GET
import retrofit2.http.Query

interface SearchUserApi {
    @GET("/api/v2/search/mentionUsers")
    suspend fun searchUser(
        @Query("query") text: String,
        @Query("nextCursor") nextCursor: String,
        @Query("limit") limit: Int = 10
    ): Result<List<User>>

    /**
     * Takes the same parameters as searchUser, but uses a different path and returns ResultCursor
     * instead of Result.
     */
    @GET("/api/v2/search/users")
    suspend fun searchGlobalUser(
        @Query("query") text: String,
        @Query("nextCursor") nextCursor: String,
        @Query("limit") limit: Int = 10
    ): ResultCursor<List<User>>
}
