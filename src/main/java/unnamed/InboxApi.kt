/*
 * Declares Retrofit suspend endpoints for one user's inbox: a count summary, a cursor-paged
 * message list, and deletion of a single notification. Every path is scoped by the userId path
 * segment.
 */
package unnamed

import pdb.app.network.Result
import pdb.app.network.bean.NoDataResult
import pdb.app.repo.inbox.InboxCountSummaryData
import pdb.app.repo.inbox.InboxMessageData

import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Path
import retrofit2.http.Query

interface InboxApi {
    @GET("/api/v2/users/{userId}/notification_summaries")
    suspend fun getNotificationSummaries(
        @Path("userId") userId: String
    ) :  Result<InboxCountSummaryData>

    @GET("/api/v2/users/{userId}/notifications")
    suspend fun getInboxMessages(
        @Path("userId") userId: String,
        @Query("source") source: Int,
        @Query("nextCursor") nextCursor: String?,
        @Query("type") type: Int? = null,
        @Query("limit") limit: Int = 10
    ): Result<InboxMessageData>

    @HTTP(method = "DELETE", path = "/api/v2/users/{userId}/notifications/{id}", hasBody = false)
    suspend fun deleteNotification(
        @Path("userId") userId: String,
        @Path("id") id: String,
        @Query("source") source: Int
    ): NoDataResult
}
