/*
 * Declares the Retrofit call that follows a user, and a companion helper that builds the service
 * from the shared Retrofit and makes the call.
 */
package unnamed

import pdb.app.network.bean.NoDataResult
import retrofit2.http.POST
import retrofit2.http.Path

/** Following a user. */
interface FollowApi {
    /**
     * The path's {userId} is filled from the parameter, and the answer carries no data.
     */
    @POST("/api/v2/users/{userId}/follow")
    suspend fun followUser(@Path("userId") userId: String): NoDataResult

    companion object {
        /** Follows [userId] through the shared Retrofit. */
        suspend fun follow(userId: String): NoDataResult =
            ApiProvider.retrofit.create(FollowApi::class.java).followUser(userId)
    }
}
