/*
 * Declares the Retrofit endpoints for awards as suspend calls against the versioned award and
 * group-chat paths. Lookups keyed by a source type plus a source ID return award lists, pin data
 * and user summaries. The per-user pages and the detailed user list take a cursor and a limit that
 * defaults to 10. Writes thank, award a user in a group chat, or apply an award.
 */
package unnamed

import pdb.app.network.Result
import pdb.app.network.ResultCursor
import pdb.app.network.bean.NoDataResult
import pdb.app.repo.award.Award
import pdb.app.repo.award.AwardID
import pdb.app.repo.award.AwardReceivedResult
import pdb.app.repo.award.AwardSourcePin
import pdb.app.repo.award.AwardSourceUserData
import pdb.app.repo.award.AwardSummaryUserList
import pdb.app.repo.award.AwardUser
import pdb.app.repo.award.Awards
import pdb.app.repo.award.SendAwardBody
import pdb.app.repo.award.SentAward
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface AwardApi {
    @GET("/api/v2/awards/list")
    suspend fun getAwardList(@Query("source") source: String, @Query("sourceID") sourceID: String): ResultCursor<List<Award>>

    /**
     * The sort query parameter is sent as "new" unless the caller passes another value.
     */
    @GET("/api/v2/awards/pin")
    suspend fun getSourceAwardPin(@Query("source") source: String, @Query("sourceID") sourceID: String, @Query("sort") sort: String = "new"): Result<AwardSourcePin>

    @GET("/api/v2/awards/user_list/summary")
    suspend fun getAwardSummaryUserList(@Query("source") source: String, @Query("sourceID") sourceID: String): Result<AwardSummaryUserList>

    /**
     * Here nextCursor is non-null, so the parameter is always sent. The per-user pages below
     * accept null, which Retrofit drops from the query string.
     */
    @GET("/api/v2/awards/user_list/details")
    suspend fun getSourceUserList(@Query("source") source: String, @Query("sourceID") sourceID: String, @Query("nextCursor") nextCursor: String, @Query("limit") limit: Int = 10): Result<AwardSourceUserData>

    /**
     * Unlike its neighbours, this returns AwardReceivedResult directly, not wrapped in Result or
     * ResultCursor.
     */
    @GET("/api/v2/awards/user/{userId}/received")
    suspend fun getAwardReceived(@Path("userId") userId: String, @Query("nextCursor") nextCursor: String?, @Query("limit") limit: Int = 10): AwardReceivedResult

    @GET("/api/v2/awards/user/{userId}/sent")
    suspend fun getAwardSent(@Path("userId") userId: String, @Query("nextCursor") nextCursor: String?, @Query("limit") limit: Int = 10): ResultCursor<List<SentAward>>

    @GET("/api/v2/awards/user/{userId}/ranking")
    suspend fun getAwardRanking(@Path("userId") userId: String, @Query("nextCursor") nextCursor: String?, @Query("limit") limit: Int = 10): ResultCursor<List<AwardUser>>

    @GET("/api/v2/awards/{id}")
    suspend fun getAward(@Path("id") awardID: String): Result<Award>

    /**
     * The id path segment is filled from the argument named notificationID.
     */
    @POST("/api/v2/awards/thanks/{id}")
    suspend fun thankAward(@Path("id") notificationID: String): NoDataResult

    @GET("/api/v2/group_chats/{id}/awards")
    suspend fun getGroupChatAwards(@Path("id") groupId: String): Result<Awards>

    /**
     * Group and user go in the path, while the award is serialized into the request body through
     * the AwardID wrapper.
     */
    @POST("/api/v2/group_chats/{groupId}/award_users/{userId}")
    suspend fun awardUser(@Path("groupId") groupId: String, @Path("userId") userId: String, @Body awardID: AwardID): NoDataResult

    @POST("/api/v2/awards/apply")
    suspend fun sendAward(@Body awardBody: SendAwardBody): Result<Award>
}
