package unnamed

import pdb.app.network.Result
import pdb.app.network.bean.NoDataResult
import pdb.app.repo.connect.ConnectConfig
import android.graphics.BitmapFactory
import java.io.File
import pdb.app.network.aws.BizReqBody
import pdb.app.repo.irl.IRLCommentBody
import pdb.app.repo.irl.IRLCommentResult
import pdb.app.repo.irl.IRLCommentUpgrade
import pdb.app.repo.irl.IRLFeed
import pdb.app.repo.irl.Story
import pdb.app.user.irl.feed.InputPanel
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/** IRL feed: read marks and the "be friends" card. */
interface IRLApi {
    @POST("/api/v2/irl/feeds/{feedId}/read")
    suspend fun markRead(@Path("feedId") feedId: String): NoDataResult

    @POST("/api/v2/irl/be_friends/close")
    suspend fun closeBeFriends(): NoDataResult

    @GET("/api/v2/irl/connect/config")
    suspend fun getConnectConfig(): Result<ConnectConfig>

    /**
     * The feed page after [cursor] (the first page for null) as profile pages, the last one ending with a
     * [NoMoreItem]. A failed request is thrown; [isRetry] asks for the same page again after a failure.
     */
    suspend fun loadFeeds(cursor: String?, isRetry: Boolean): FeedsPage {
        val response = RepositoryExecutor.service(IrlApi::class.java).getIRLFeeds(cursor.orEmpty())
        ErrorHandler.throwIfError(response.error)
        val data = response.data
        val feeds = data.result.orEmpty().map { it.toProfile() }
        val next = data.cursor.nextCursor.takeIf { it.isNotEmpty() && feeds.isNotEmpty() }
        // The last page ends with the no-more page (the feed pages show it): the last profile's first story behind it,
        // travel back offered once there were profiles to go back to.
        val end = if (next == null) listOf(NoMoreItem(imageModel = feeds.lastOrNull()?.stories?.firstOrNull()?.toImageModel(),
            needTravelBack = feeds.isNotEmpty() || !cursor.isNullOrEmpty())) else emptyList()
        return FeedsPage(feeds + end, next, FEED_PRELOAD_DISTANCE)
    }

    /** Likes the story [story] of the profile [profileId]; the answer may offer an upgrade. */
    suspend fun likeStory(profileId: String, story: Story): Result<IRLCommentUpgrade?> {
        val response = RepositoryExecutor.service(IrlApi::class.java).voteIrl(story.id)
        ErrorHandler.throwIfError(response.error)
        return Result(response.data.upgrade, response.error)
    }

    /** Replies to [story] with [content]; a super or boom reply costs coins when [allowConsumeCoins]. */
    suspend fun replyStory(
        story: ProfileStory,
        content: String,
        replyType: InputPanel.ReplyType,
        allowConsumeCoins: Boolean,
    ): Result<IRLCommentResult> = RepositoryExecutor.service(IrlApi::class.java).commentIrl(
        story.id,
        IRLCommentBody(content, type = if (replyType == InputPanel.ReplyType.Normal) "" else replyType.name.lowercase(), allowConsumeCoins = allowConsumeCoins)
    )

    /** Uploads the picture [file] and sends it as a reply to the story [storyId]. */
    suspend fun replyImage(storyId: String, file: File): Result<IRLCommentResult> {
        val uploader = ImageSignUploader(BizType.PostReplyImage)
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(file.absolutePath, bounds)
        val sign = uploader.requestSign(
            DefaultRequestScope(),
            BizReqBody.create("image/jpeg", file.length(), bounds.outWidth.coerceAtLeast(0), bounds.outHeight.coerceAtLeast(0), false)
        )
        val metadata = uploader.uploadImage(file, storyId, sign) {}
        val response = RepositoryExecutor.service(IrlApi::class.java).commentIrl(storyId, IRLCommentBody("", image = metadata))
        ErrorHandler.throwIfError(response.error)
        return response
    }

    /** The first profile of the attractive-profiles feed, or null when there is none. */
    suspend fun attractiveProfile(): IRLFeed? {
        val response = RepositoryExecutor.service(IrlApi::class.java).getIRLFeeds("", onlyAttractiveUser = true)
        ErrorHandler.throwIfError(response.error)
        return response.data.result?.firstOrNull()
    }
}

/** How many profile pages ahead of the one shown the feed preloads. */
const val FEED_PRELOAD_DISTANCE = 2

/** This feed entry as a profile page: its user, stories and track. */
fun IRLFeed.toProfile(): FeedProfile = FeedProfile(
    id = user.id,
    irls = irls.orEmpty().map { StoryItem(it, user.id) },
    user = user,
    track = track,
    isReacted = isReacted(),
    filterRelation = filterRelation,
    locked = locked == true,
)
