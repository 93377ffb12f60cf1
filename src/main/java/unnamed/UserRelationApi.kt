/*
 * Declares two Retrofit endpoints: one blocks a user, and one asks the server to refresh a single
 * relation between two users.
 */
package unnamed

import pdb.app.network.Result
import pdb.app.network.bean.NoDataResult
import pdb.app.repo.user.UserId
import pdb.app.repo.user.UserRelation
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

/** Blocking a user and refreshing a relation. */
interface UserRelationApi {
    /**
     * Blocks the user named in the UserId body on behalf of userId; the answer holds the resulting
     * relation.
     */
    @POST("/api/v2/users/{userId}/block")
    suspend fun blockUser(@Path("userId") userId: String, @Body body: UserId): Result<UserRelation>

    @POST("/api/v2/users/{userId}/relations/{targetUserId}/refresh")
    suspend fun updateRelation(@Path("userId") userId: String, @Path("targetUserId") targetUserId: String): NoDataResult
}
