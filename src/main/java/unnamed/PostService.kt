/*
 * Declares the Retrofit HTTP endpoints for community posts and replies under /api/v2: reading,
 * creating, editing, deleting, voting and cancelling votes, pinning, and per-user listings. Every
 * method is a suspend function returning either Result<T> or NoDataResult, and Retrofit generates
 * the implementation. Boards, posts and replies are addressed by path segments nested in that
 * order. Paginated lists take a nextCursor and a limit that defaults to 10: the caller sends null
 * for the first page, then the cursor returned with the previous page.
 */
package unnamed

import pdb.app.network.Result
import pdb.app.network.bean.NoDataResult
import pdb.app.repo.common.VoteType
import pdb.app.repo.post.CanMakePostData
import pdb.app.repo.post.PostData
import pdb.app.repo.post.PostId
import pdb.app.repo.post.PostReplyData
import pdb.app.repo.post.PostReplyDetailData
import pdb.app.repo.post.PostReplyOfUserData
import pdb.app.repo.post.PostReplyReqBody
import pdb.app.repo.post.PostReplyWrapper
import pdb.app.repo.post.PostReyBody
import pdb.app.repo.post.PostsOfUserData
import pdb.app.repo.post.VoteResult

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface PostService {

    /**
     * Fetches top-level replies of a post. The sort string is sent unchanged as a query value, and
     * a null cursor means the first page.
     */
    @GET("/api/v2/community/boards/{boardId}/posts/{postId}/replies")
    suspend fun getPostReplies(
        @Path("boardId") boardId: String,
        @Path("postId") postId: String,
        @Query("sort") sort: String,
        @Query("nextCursor") cursor: String? = null,
        @Query("limit") limit: Int = 10,
    ): Result<PostReplyData>

    /**
     * The fixed wrappedData=1 query is part of the path, so every update request carries it. The
     * body uses the same PostReyBody type as createPost.
     */
    @PUT("/api/v2/community/boards/{boardId}/posts/{postId}?wrappedData=1")
    suspend fun updatePost(
        @Path("boardId") boardId: String,
        @Path("postId") postId: String,
        @Body content: PostReyBody,
    ): Result<PostData>

    @POST("/api/v2/community/boards/{boardId}/posts/{postId}/replies/{replyId}/votes")
    suspend fun voteReply(
        @Path("boardId") boardId: String,
        @Path("postId") postId: String,
        @Path("replyId") replyId: String,
        @Body voteType: VoteType,
    ): Result<VoteResult>

    @POST("/api/v2/community/boards/{boardId}/posts")
    suspend fun createPost(
        @Path("boardId") boardId: String,
        @Body content: PostReyBody,
        @Query("needUserMoment") needUerMoment: Int?,
    ): Result<PostData>

    @GET("/api/v2/community/boards/{boardId}/posts/{postId}")
    suspend fun getPost(
        @Path("boardId") boardId: String,
        @Path("postId") postId: String
    ): Result<PostData>

    @PUT("/api/v2/community/boards/{board_id}/posts/{post_id}/pin")
    suspend fun pinPost(
        @Path("board_id") boardId: String,
        @Path("post_id") postId: String,
    ): NoDataResult

    /**
     * Lists posts written by a user, paged by nextCursor and limit in the same way as replies.
     */
    @GET("/api/v2/users/{userId}/posts")
    suspend fun postsOfUser(
        @Path("userId")  userId: String,
        @Query("sort") sort: String,
        @Query("nextCursor") nextCursor: String? = null,
        @Query("limit") limit: Int = 10,
    ): Result<PostsOfUserData>

    @POST("/api/v2/community/boards/{boardId}/posts/{postId}/replies")
    suspend fun createReply(
        @Path("boardId") boardId: String,
        @Path("postId") postId: String,
        @Body replyBody: PostReplyReqBody,
    ): Result<PostReplyWrapper>

    /**
     * Deletes a post and responds with a PostId rather than the full post.
     */
    @DELETE("/api/v2/community/boards/{boardId}/posts/{postId}")
    suspend fun deletePost(
        @Path("boardId") boardId: String,
        @Path("postId") postId: String
    ): Result<PostId>

    /**
     * Casts a vote whose kind is carried in the VoteType body. Cancelling goes through
     * cancelVotePost, which calls a separate DELETE path.
     */
    @POST("/api/v2/community/boards/{boardId}/posts/{postId}/votes")
    suspend fun votePost(
        @Path("boardId") boardId: String,
        @Path("postId") postId: String,
        @Body voteType: VoteType
    ): Result<VoteResult>

    /**
     * Queries the board's pre-post endpoint and returns CanMakePostData, separately from
     * createPost.
     */
    @GET("/api/v2/community/boards/{boardId}/pre/post")
    suspend fun getCanMakePost(
        @Path("boardId") boardId: String
    ): Result<CanMakePostData>

    /**
     * Edits a reply using the same PostReplyReqBody type as createReply, and returns the same
     * wrapper.
     */
    @PUT("/api/v2/community/boards/{boardId}/posts/{postId}/replies/{replyId}")
    suspend fun updateReply(
        @Path("boardId") boardId: String,
        @Path("postId") postId: String,
        @Path("replyId") replyId: String,
        @Body replyBody: PostReplyReqBody
    ): Result<PostReplyWrapper>

    @DELETE("/api/v2/community/boards/{board_id}/posts/{post_id}/unpin")
    suspend fun unpinPost(
        @Path("board_id") boardId: String,
        @Path("post_id") postId: String
    ): NoDataResult

    /**
     * Fetches a single reply by id, nested under its board and post.
     */
    @GET("/api/v2/community/boards/{boardId}/posts/{postId}/replies/{replyId}")
    suspend fun getReplyDetail(
        @Path("boardId") boardId: String,
        @Path("postId") postId: String,
        @Path("replyId") replyId: String,
    ): Result<PostReplyDetailData>

    /**
     * 获取回复的回复
     */
    @GET("/api/v2/community/boards/{boardId}/posts/{postId}/replies")
    suspend fun getPostRepliesOfReply(
        @Path("boardId") boardId: String,
        @Path("postId") postId: String,
        @Query("rootID") rootId: String,
        @Query("sort") sort: String,
        @Query("nextCursor") cursor: String? = null,
        @Query("limit") limit: Int = 10,
    ): Result<PostReplyData>

    @HTTP(method = "DELETE", path = "/api/v2/community/boards/{boardId}/posts/{postId}/votes/0", hasBody = true)
    suspend fun cancelVotePost(
        @Path("boardId") boardId: String,
        @Path("postId") postId: String,
        @Body voteType: VoteType
    ): Result<VoteResult>

    /**
     * Works like cancelVotePost, one level deeper: it sends a DELETE with a VoteType body to the
     * reply's /votes/0 path.
     */
    @HTTP(method = "DELETE", path = "/api/v2/community/boards/{boardId}/posts/{postId}/replies/{replyId}/votes/0", hasBody = true)
    suspend fun cancelVoteReply(
        @Path("boardId") boardId: String,
        @Path("postId") postId: String,
        @Path("replyId") replyId: String,
        @Body voteType: VoteType
    ): Result<VoteResult>

    /**
     * Removes one reply and, like deletePost, responds with a PostId.
     */
    @HTTP(method = "DELETE", path = "/api/v2/community/boards/{boardId}/posts/{postId}/replies/{replyId}", hasBody = true)
    suspend fun deleteReply(
        @Path("boardId") boardId: String,
        @Path("postId") postId: String,
        @Path("replyId") replyId: String,
    ): Result<PostId>

    /**
     * 获取用户的评论
     */
    @GET("/api/v2/users/{userId}/posts/replies")
    suspend fun postRepliesOfUser(
        @Path("userId")  userId: String,
        @Query("nextCursor") nextCursor: String? = null,
        @Query("limit") limit: Int = 10,
    ): Result<PostReplyOfUserData>

}
