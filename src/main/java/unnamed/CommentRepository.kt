/*
 * Wraps the analysis and reply endpoints of a profile in suspend methods that each forward to a
 * lazily built Retrofit proxy. Callers pass the profile id and analysis id for every call, plus a
 * reply id for reply-level calls; the repository keeps no other state and caches nothing. Several
 * public methods are alternate names that route to the same endpoint, for example
 * voteProfileAnalysis to voteAnalysis and editComment to editReply. No method catches exceptions,
 * so whatever a Retrofit call throws reaches the caller.
 */
package unnamed

import pdb.app.network.Result
import pdb.app.network.bean.NoDataResult
import pdb.app.repo.analysis.AnalysisCommentReqBody
import pdb.app.repo.analysis.AnalysisData
import pdb.app.repo.analysis.ProfileAnalysisListData
import pdb.app.repo.analysis.AnalysisReplyData
import pdb.app.repo.analysis.AnalysisReplyWrapperData
import pdb.app.repo.analysis.RepliesOfReplyData
import pdb.app.repo.analysis.ReplyAnalysisReqBody
import pdb.app.repo.common.VoteType
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/** Replies on a profile's analyses: pin, vote, reply, edit, delete. */
class CommentRepository {
    /** The endpoints behind this repository. */
    interface Api {
        @GET("/api/v2/profiles/{profileId}/analyses/{analysisId}")
        suspend fun getAnalysis(@Path("profileId") profileId: String, @Path("analysisId") analysisId: String): Result<AnalysisData>

        @GET("/api/v2/profiles/{profileId}/analyses/{analysisId}/replies")
        suspend fun getAnalysisReplies(
            @Path("profileId") profileId: String,
            @Path("analysisId") analysisId: String,
            @Query("sort") sort: String,
            @Query("nextCursor") nextCursor: String?,
        ): Result<ProfileAnalysisListData>

        /**
         * Fetches a single reply addressed by all three ids.
         */
        @GET("/api/v2/profiles/{profileId}/analyses/{analysisId}/replies/{replyId}")
        suspend fun getReply(
            @Path("profileId") profileId: String,
            @Path("analysisId") analysisId: String,
            @Path("replyId") replyId: String,
        ): Result<AnalysisReplyData>

        /**
         * Same paging as the analysis replies, with tag sent as a query parameter next to
         * nextCursor.
         */
        @GET("/api/v2/profiles/{profileId}/analyses/{analysisId}/replies/{replyId}/replies")
        suspend fun getRepliesOfReply(
            @Path("profileId") profileId: String,
            @Path("analysisId") analysisId: String,
            @Path("replyId") replyId: String,
            @Query("tag") tag: String,
            @Query("nextCursor") nextCursor: String?,
        ): Result<RepliesOfReplyData>

        /**
         * Pin and unpin share one path and differ only in method: POST sets the pin, DELETE
         * removes it.
         */
        @POST("/api/v2/profiles/{profileId}/analyses/{analysisId}/pin")
        suspend fun pinAnalysis(@Path("profileId") profileId: String, @Path("analysisId") analysisId: String): NoDataResult

        @DELETE("/api/v2/profiles/{profileId}/analyses/{analysisId}/pin")
        suspend fun unpinAnalysis(@Path("profileId") profileId: String, @Path("analysisId") analysisId: String): NoDataResult

        /**
         * The VoteType goes as the request body, serialised by the converter Retrofit was built
         * with; the same PUT takes Like, Dislike and Unlike.
         */
        @PUT("/api/v2/profiles/{profileId}/analyses/{analysisId}/vote")
        suspend fun voteAnalysis(
            @Path("profileId") profileId: String,
            @Path("analysisId") analysisId: String,
            @Body voteType: VoteType,
        ): NoDataResult

        /**
         * Votes on a reply rather than the analysis, with the same VoteType body.
         */
        @PUT("/api/v2/profiles/{profileId}/analyses/{analysisId}/replies/{replyId}/vote")
        suspend fun voteReply(
            @Path("profileId") profileId: String,
            @Path("analysisId") analysisId: String,
            @Path("replyId") replyId: String,
            @Body voteType: VoteType,
        ): NoDataResult

        /**
         * Top-level replies and nested replies share this POST; the body's replyId tells them
         * apart.
         */
        @POST("/api/v2/profiles/{profileId}/analyses/{analysisId}/replies")
        suspend fun postReply(
            @Path("profileId") profileId: String,
            @Path("analysisId") analysisId: String,
            @Body body: ReplyAnalysisReqBody,
        ): Result<AnalysisReplyWrapperData>

        /**
         * Editing sends only the new content in an AnalysisCommentReqBody.
         */
        @PUT("/api/v2/profiles/{profileId}/analyses/{analysisId}/replies/{replyId}")
        suspend fun editReply(
            @Path("profileId") profileId: String,
            @Path("analysisId") analysisId: String,
            @Path("replyId") replyId: String,
            @Body body: AnalysisCommentReqBody,
        ): Result<AnalysisReplyWrapperData>

        /**
         * Deletes reply replyId under the given analysis.
         */
        @DELETE("/api/v2/profiles/{profileId}/analyses/{analysisId}/replies/{replyId}")
        suspend fun deleteReply(
            @Path("profileId") profileId: String,
            @Path("analysisId") analysisId: String,
            @Path("replyId") replyId: String,
        ): NoDataResult

        /**
         * Removes the analysis itself, not one of its replies.
         */
        @DELETE("/api/v2/profiles/{profileId}/analyses/{analysisId}")
        suspend fun deleteAnalysis(@Path("profileId") profileId: String, @Path("analysisId") analysisId: String): NoDataResult
    }

    /**
     * The proxy is created on first use from ApiProvider.retrofit as it is then, and each
     * repository instance builds its own.
     */
    private val api by lazy { ApiProvider.retrofit.create(Api::class.java) }

    /**
     * Forwards directly; the Result comes back unchanged.
     */
    suspend fun getAnalysis(profileId: String, analysisId: String): Result<AnalysisData> = api.getAnalysis(profileId, analysisId)

    /** One page of the analysis' replies in [sort] order. */
    suspend fun getAnalysisReplies(profileId: String, analysisId: String, sort: String, nextCursor: String?): Result<ProfileAnalysisListData> =
        api.getAnalysisReplies(profileId, analysisId, sort, nextCursor)

    /** One reply of the analysis, with the analysis and its profile. */
    suspend fun getAnalysisReplyDetail(profileId: String, analysisId: String, replyId: String): Result<AnalysisReplyData> =
        api.getReply(profileId, analysisId, replyId)

    /** One page of the replies to the reply [replyId]; [tag] names the caller's paging session. */
    suspend fun getRepliesOfReply(profileId: String, analysisId: String, replyId: String, tag: String, nextCursor: String?): Result<RepliesOfReplyData> =
        api.getRepliesOfReply(profileId, analysisId, replyId, tag, nextCursor)

    /**
     * Returns the raw NoDataResult; checking its error is left to the caller.
     */
    suspend fun pinAnalysis(profileId: String, analysisId: String): NoDataResult = api.pinAnalysis(profileId, analysisId)

    /**
     * Counterpart of pinAnalysis, using the DELETE endpoint.
     */
    suspend fun unpinAnalysis(profileId: String, analysisId: String): NoDataResult = api.unpinAnalysis(profileId, analysisId)

    suspend fun voteAnalysis(profileId: String, analysisId: String, voteType: VoteType): NoDataResult =
        api.voteAnalysis(profileId, analysisId, voteType)

    /**
     * Votes on one reply; the analysis id is still needed for the path.
     */
    suspend fun voteReply(profileId: String, analysisId: String, replyId: String, voteType: VoteType): NoDataResult =
        api.voteReply(profileId, analysisId, replyId, voteType)

    /** The same vote on an analysis of a profile page. */
    suspend fun voteProfileAnalysis(profileId: String, analysisId: String, voteType: VoteType): NoDataResult =
        voteAnalysis(profileId, analysisId, voteType)

    /**
     * Routes to voteReply with the same arguments.
     */
    suspend fun voteProfileReply(profileId: String, analysisId: String, replyId: String, voteType: VoteType): NoDataResult =
        voteReply(profileId, analysisId, replyId, voteType)

    /** A reply to the analysis, or to one of its replies when [replyId] is set. */
    suspend fun postReply(resourceHolderId: String, analysisId: String, replyId: String?, content: String): Result<AnalysisReplyWrapperData> =
        api.postReply(resourceHolderId, analysisId, ReplyAnalysisReqBody(replyId, content))

    /**
     * resourceHolderId fills the profileId path slot of the edit endpoint.
     */
    suspend fun editComment(resourceHolderId: String, analysisId: String, replyId: String, content: String): Result<AnalysisReplyWrapperData> =
        api.editReply(resourceHolderId, analysisId, replyId, AnalysisCommentReqBody(content))

    /**
     * resourceHolderId fills the profileId slot; only the reply replyId is deleted.
     */
    suspend fun deleteReply(resourceHolderId: String, analysisId: String, replyId: String): NoDataResult =
        api.deleteReply(resourceHolderId, analysisId, replyId)

    /**
     * Calls the analysis DELETE endpoint, removing analysis analysisId itself rather than a reply.
     */
    suspend fun deleteComment(profileId: String, analysisId: String): NoDataResult = api.deleteAnalysis(profileId, analysisId)

    /** Follows [item]'s user for [myUid]; the new follow status, or null on failure. */
    suspend fun followUser(myUid: String, item: pdb.app.repo.user.UserItem, position: Int): String? =
        UserRepository().follow(myUid, item, position)
}
