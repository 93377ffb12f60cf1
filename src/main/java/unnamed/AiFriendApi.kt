/*
 * Declares the Retrofit endpoints for AI friends as suspend functions, each returning the server's
 * result wrapper, with the friend list paged through a ResultCursor. Paths start with a slash, so
 * they resolve against the host of whichever Retrofit creates the interface.
 */
package unnamed

import pdb.app.network.Result
import pdb.app.network.ResultCursor
import pdb.app.network.bean.EnableBody
import pdb.app.network.bean.NoDataResult
import pdb.app.repo.ai.AIFriendBean
import pdb.app.repo.ai.AIFriendData
import pdb.app.repo.ai.AIFriendDetailData
import pdb.app.repo.ai.CreateAIFriendBody
import pdb.app.repo.ai.PreCheckBody
import pdb.app.repo.ai.PreCheckResult
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/** AI friends: create, edit, delete, follow, and the user's AI-friend switch. */
interface AiFriendApi {
    @GET("/api/v2/profiles/{profileId}/ai_friends")
    suspend fun fetchAiFriends(@Path("profileId") profileId: String, @Query("nextCursor") nextCursor: String?): ResultCursor<List<AIFriendBean>>

    @GET("/api/v2/ai_friends/{id}")
    suspend fun aIFriendDetail(@Path("id") id: String): Result<AIFriendDetailData>

    /**
     * Same GET as aIFriendDetail; only the type the body is parsed into differs (AIFriendData
     * instead of AIFriendDetailData).
     */
    @GET("/api/v2/ai_friends/{id}")
    suspend fun getAIFriend(@Path("id") id: String): Result<AIFriendData>

    @POST("/api/v2/ai_friends")
    suspend fun createAIFriend(@Body body: CreateAIFriendBody): Result<AIFriendData>

    /**
     * An update sends the same body type as creation, addressed to the friend's own id.
     */
    @PUT("/api/v2/ai_friends/{id}")
    suspend fun updateAIFriend(@Path("id") id: String, @Body body: CreateAIFriendBody): Result<AIFriendData>

    @DELETE("/api/v2/ai_friends/{id}")
    suspend fun deleteAIFriend(@Path("id") id: String): NoDataResult

    @POST("/api/v2/ai_friends/pre_check")
    suspend fun preCheck(@Body body: PreCheckBody): Result<PreCheckResult>

    /**
     * The switch is kept per user, keyed by userId, not per AI friend.
     */
    @PUT("/api/v2/users/{userId}/ai_friends/enabled")
    suspend fun setEnabled(@Path("userId") userId: String, @Body body: EnableBody): NoDataResult

    @POST("/api/v2/ai_friends/{id}/follow")
    suspend fun follow(@Path("id") id: String): NoDataResult

    /**
     * Follow and unfollow share one path and differ only by POST versus DELETE.
     */
    @DELETE("/api/v2/ai_friends/{id}/follow")
    suspend fun unfollow(@Path("id") id: String): NoDataResult
}
