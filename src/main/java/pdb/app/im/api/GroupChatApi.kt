/*
 * Declares the group chat HTTP endpoints as a Retrofit interface. Each method is a suspend call:
 * Retrofit builds the request from the path, query and body annotations and decodes the response
 * into Result, ResultCursor or NoDataResult. Group-level calls are keyed by the group id in the
 * {id} path segment. The two list calls return ResultCursor, so callers page through them by
 * passing each returned cursor into the next request.
 */
package pdb.app.im.api

import pdb.app.im.api.models.GroupChatInfo
import pdb.app.im.api.models.GroupInfo
import pdb.app.im.api.models.GroupInviteLink
import pdb.app.im.api.models.GroupUserAwards
import pdb.app.network.Result
import pdb.app.network.ResultCursor
import pdb.app.network.bean.NoDataResult
import pdb.app.repo.user.User
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface GroupChatApi {

    /**
     * Retrofit omits a null query parameter, so the first page is requested with null, and later
     * pages send the cursor returned by the previous ResultCursor.
     */
    @GET("/api/v2/group_chats/recommendations")
    suspend fun getRecommendations(
        @Query("nextCursor") cursor: String?
    ): ResultCursor<List<GroupChatInfo>>

    /**
     * createGroup and updateGroupInfo share CreateGroupBody, and both return the group's
     * GroupInfo.
     */
    @POST("/api/v2/group_chats")
    suspend fun createGroup(@Body body: CreateGroupBody): Result<GroupInfo>

    @PUT("/api/v2/group_chats/{id}/info")
    suspend fun updateGroupInfo(
        @Path("id") id: String,
        @Body body: CreateGroupBody
    ): Result<GroupInfo>

    @GET("/api/v2/group_chats/{id}")
    suspend fun getGroupInfo(@Path("id") id: String): Result<GroupInfo>

    /**
     * Posts the single message string wrapped in JoinGroupBody to the group's server_message
     * endpoint.
     */
    @POST("/api/v2/group_chats/{id}/server_message")
    suspend fun sendServerMessage(
        @Path("id") id: String,
        @Body joinGroupBody: JoinGroupBody
    ): NoDataResult

    @GET("/api/v2/group_chats/{id}/invite_link")
    suspend fun getInviteLink(@Path("id") id: String): Result<GroupInviteLink>

    /**
     * Sends DELETE to the same path that getInviteLink reads. No link comes back, so within this
     * interface a current link is only available through getInviteLink.
     */
    @DELETE("/api/v2/group_chats/{id}/invite_link")
    suspend fun resetInviteLink(@Path("id") id: String): NoDataResult

    @POST("/api/v2/group_chats/{id}/leave_report")
    suspend fun submitLeaveReport(@Path("id") id: String): NoDataResult

    @POST("/api/v2/group_chats/{id}/report")
    suspend fun reportGroup(
        @Path("id") id: String,
        @Body body: ReportGroupBody
    ): NoDataResult

    @POST("/api/v2/group_chats/{id}/invite_batch")
    suspend fun inviteBatch(
        @Path("id") groupId: String,
        @Body cids: CidsBody
    ): NoDataResult

    @POST("/api/v2/group_chats/{id}/leave")
    suspend fun leaveGroup(
        @Path("id") id: String
    ): NoDataResult

    /**
     * Unlike getRecommendations, cursor is non-nullable here, so every call sends a nextCursor
     * value. Callers that omit limit send 10.
     */
    @GET("/api/v2/group_chats/{id}/ban_members")
    suspend fun getBannedUsers(
        @Path("id") id: String,
        @Query("nextCursor") cursor: String,
        @Query("limit") limit: Int = 10
    ): ResultCursor<List<User>>

    /**
     * Bans one target user per call, while unbanMembers takes a list of IDs.
     */
    @POST("/api/v2/group_chats/{id}/ban_member")
    suspend fun banMember(
        @Path("id") id: String,
        @Body memberOps: IMAPI.TargetUserID
    ): NoDataResult

    @HTTP(method = "DELETE", path = "/api/v2/group_chats/{id}/ban_members", hasBody = true)
    suspend fun unbanMembers(
        @Path("id") id: String,
        @Body userIds: UnbanUserIds
    ): NoDataResult

    /**
     * editMods and editMembers take the same EditMemberBody and differ only in endpoint path.
     */
    @POST("/api/v2/group_chats/{id}/edit_mods")
    suspend fun editMods(
        @Path("id") groupId: String,
        @Body body: EditMemberBody
    ): NoDataResult

    @POST("/api/v2/group_chats/{id}/edit_members")
    suspend fun editMembers(
        @Path("id") groupId: String,
        @Body body: EditMemberBody
    ): NoDataResult

    @DELETE("/api/v2/group_chats/{id}")
    suspend fun disbandGroup(
        @Path("id") id: String
    ): NoDataResult

    @POST("/api/v2/group_chats/{id}/message/report")
    suspend fun reportMessage(
        @Path("id") id: String,
        @Body report: ReportMsgBody
    ): NoDataResult

    /**
     * The message to delete is identified by the messageID query parameter, not by a request body.
     */
    @DELETE("api/v2/group_chats/{id}/message")
    suspend fun deleteMessage(
        @Path("id") id: String,
        @Query("messageID") messageId: String
    ): NoDataResult

    /**
     * The GroupChatType value is serialized as the entire request body.
     */
    @PUT("/api/v2/group_chats/{id}/convert_group_chat_type")
    suspend fun convertGroupChatType(
        @Path("id") id: String,
        @Body type: GroupChatType
    ): NoDataResult

    @POST("/api/v2/group_chats/{id}/transfer")
    suspend fun transferOwner(
        @Path("id") id: String,
        @Body transferBody: TransferBody
    ): NoDataResult

    /**
     * Both the group and the user are path segments, so neither may be empty.
     */
    @GET("/api/v2/group_chats/{groupId}/award_users/{userId}")
    suspend fun getUserAwards(
        @Path("groupId") groupId: String,
        @Path("userId") userId: String
    ): Result<GroupUserAwards>
}
