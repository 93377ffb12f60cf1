/*
 * Retrofit service for instant chats. It can create a chat and accept, reject, cancel or delete
 * one by id, with the id filled into the path. It can also list pending and current chats, page
 * through history users, and message them. Every call is a suspend function, so it must run inside
 * a coroutine.
 */
package unnamed

import pdb.app.im.api.ChatInfoData
import pdb.app.im.api.InstantChatHistory
import pdb.app.im.api.InstantChatMsgBody
import pdb.app.im.api.StartInstantChatData
import pdb.app.network.Result
import pdb.app.network.ResultCursor
import pdb.app.network.bean.NoDataResult
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface InstantChatApi {
    @POST("/api/v2/instant_chats")
    suspend fun createInstantChat(): Result<StartInstantChatData>

    @POST("/api/v2/instant_chats/{id}/accept")
    suspend fun acceptInstantChat(@Path("id") id: String): Result<ChatInfoData>

    @POST("/api/v2/instant_chats/{id}/reject")
    suspend fun rejectInstantChat(@Path("id") id: String): NoDataResult

    @POST("/api/v2/instant_chats/{id}/cancel")
    suspend fun cancelInstantChat(@Path("id") id: String): Result<ChatInfoData>

    @DELETE("/api/v2/instant_chats/{id}")
    suspend fun deleteInstantChat(@Path("id") id: String): NoDataResult

    @GET("/api/v2/instant_chats/request")
    suspend fun getInstantChatRequests(): ResultCursor<List<ChatInfoData>>

    @GET("/api/v2/instant_chats/current")
    suspend fun getCurrentInstantChats(): ResultCursor<List<ChatInfoData>>

    /**
     * nextCursor and limit are sent as query parameters; limit defaults to 10 when omitted.
     */
    @GET("/api/v2/instant_chats/history_users")
    suspend fun getHistoryUsers(
        @Query("nextCursor") nextCursor: String,
        @Query("limit") limit: Int = 10,
    ): ResultCursor<List<InstantChatHistory>>

    /**
     * The message object is sent as the request body.
     */
    @POST("/api/v2/instant_chats/history_users/message")
    suspend fun sendHistoryUserMessage(@Body msgBody: InstantChatMsgBody): NoDataResult
}
