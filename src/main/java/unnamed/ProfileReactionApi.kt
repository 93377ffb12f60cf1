/*
 * Declares Retrofit suspend endpoints for reactions on a profile: two cursor-paged lists, adding a
 * reaction, deleting one by id, and replying to one with a comment.
 */
package unnamed

import pdb.app.network.ResultCursor
import pdb.app.network.bean.NoDataResult
import pdb.app.repo.profile.reaction.CommentBody
import pdb.app.repo.profile.reaction.ProfileUserReaction
import pdb.app.repo.profile.reaction.ReactionBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface ProfileReactionApi {
    @GET("/api/v2/profiles/{id}/myReactionList")
    suspend fun getSelfReactions(
        @Path("id") profileId: String,
        @Query("nextCursor") nextCursor: String?,
        @Query("limit") limit: Int = 10
    ): ResultCursor<List<ProfileUserReaction>>

    /**
     * Unlike its siblings, this path has no leading slash, so Retrofit resolves it against the
     * base URL's path rather than the host root.
     */
    @GET("api/v2/profiles/{id}/reactionCommentList")
    suspend fun getReactions(
        @Path("id") profileId: String,
        @Query("nextCursor") nextCursor: String?,
        @Query("limit") limit: Int = 10
    ): ResultCursor<List<ProfileUserReaction>>

    @POST("/api/v2/profiles/{id}/reaction")
    suspend fun addReaction(
        @Path("id") profileId: String,
        @Body body: ReactionBody
    ): NoDataResult

    @DELETE("/api/v2/profiles/{id}/reaction/{reaction_id}")
    suspend fun deleteReaction(
        @Path("id") profileId: String,
        @Path("reaction_id") reactionId: String,
    ): NoDataResult

    @POST("/api/v2/profiles/{id}/reaction/{reaction_id}/reply")
    suspend fun replyToReaction(
        @Path("id") profileId: String,
        @Path("reaction_id") reactionId: String,
        @Body body: CommentBody
    ): NoDataResult
}
