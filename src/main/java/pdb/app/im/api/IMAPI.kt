/*
 * Retrofit service for the chat endpoints. The current-user and image-upload methods return Call
 * objects that the caller must execute or enqueue. The other methods are suspend functions that
 * return Result, ResultCursor or NoDataResult wrappers. Small @Keep body classes sit beside the
 * methods that send them, so their property names become the JSON keys of the request.
 */
package pdb.app.im.api

import androidx.annotation.Keep

import pdb.app.network.Result
import pdb.app.network.ResultCursor
import pdb.app.network.aws.AWSUploadFormDataV2
import pdb.app.network.aws.UploadSignedReqBody
import pdb.app.network.bean.NoDataResult

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface IMAPI {

    // current user
    @GET("/api/v2/chats/currentUserInfo")
    fun getCurrentUserInfo(): Call<Result<ChatUserWithTokenData>>

    // signed upload request
    @POST("/api/v2/chats/images")
    fun uploadChatImage(
        @Body body: UploadSignedReqBody
    ): Call<Result<AWSUploadFormDataV2>>

    /**
     * Both summary reads take no parameters and differ only in the path and the payload type.
     */
    @GET("/api/v2/summary/chat_make_friends")
    suspend fun getChatMakeFriendsSummary(): Result<ChatMakeFriendsData>

    @GET("/api/v2/summary/bubbles")
    suspend fun getFriendBubbles(): Result<FriendBanner>

    /**
     * The body holds the target user and an optional chatSource, which defaults to null.
     */
    @POST("/api/v2/chats/create")
    suspend fun createChat(@Body startChatBody: StartChatBody): Result<ChatInfoData>

    /**
     * The target user goes as a query parameter, not a body, so this GET needs nothing but the ID.
     */
    @GET("/api/v2/chats/info")
    suspend fun getChatInfo(@Query("targetUserID") targetUserID: String): Result<ChatInfoData>

    /**
     * Wrapping the ID in TargetUserID makes the body a JSON object with a targetUserID key rather
     * than a bare string.
     */
    @POST("/api/v2/chats/active")
    suspend fun activateChat(@Body targetUserID: TargetUserID): NoDataResult

    @Keep
    data class StartChatBody(val targetUserID: String, val chatSource: String? = null)

    /** When the user last connected to chat and whether the chat client should connect early. */
    @GET("/api/v2/chats/events/connect")
    suspend fun getConnectData(): Result<IMConnectData>

    /**
     * Uses the same path as getConnectData but as a PUT with no body, and only the status wrapper
     * comes back.
     */
    @PUT("/api/v2/chats/events/connect")
    suspend fun connectEvents(): NoDataResult

    @Keep
    data class TargetUserID(val targetUserID: String)

    @POST("/api/v2/chats/accept")
    suspend fun acceptChat(@Body targetUserID: TargetUserID): NoDataResult

    /**
     * The body carries the chat cid and the allowConsumeCoins flag from SuperAChatBody.
     */
    @POST("/api/v2/chats/requests/promote")
    suspend fun promoteChatRequest(@Body aChatBody: SuperAChatBody): NoDataResult

    @Keep
    data class SuperAChatBody(
        val cid: String,
        val allowConsumeCoins: Boolean,
    )

    @GET("/api/v2/chats/prompts")
    suspend fun getChatPrompts(): ResultCursor<List<String>>

    /**
     * userId fills the {userId} path segment; the body sends a birthDate string, while the reply
     * is typed as BirthYearData.
     */
    @PUT("/api/v2/users/{userId}/birthYear")
    suspend fun updateBirthYear(
        @Path("userId") userId: String,
        @Body birthDate: BirthDate,
    ): Result<BirthYearData>

    @Keep
    data class BirthDate(
        val birthDate: String,
    )

    @Keep
    data class BirthYear(
        val birthYear: Int,
    )

    @POST("/api/v2/chats/refresh_request")
    suspend fun refreshChatRequest(): NoDataResult

    /**
     * messageId fills the {msgId} path segment, and the GET returns only the status wrapper.
     */
    @GET("/api/v2/chats/message/{msgId}/check/read")
    suspend fun checkMessageRead(
        @Path("msgId") messageId: String,
    ): NoDataResult

}
