/*
 * Holds one community feed post as Gson reads it from JSON and exposes it to the feed through the
 * CommunityPost interface. Server fields are kept as received, and local changes are kept beside
 * them. These changes are the saved state, edited media, vote action and comment-count delta. The
 * update methods write these local values, and the getters read them first before falling back to
 * the server fields.
 */
package pdb.app.repo.community

import android.content.Context

import androidx.annotation.Keep

import pdb.app.repo.ai.AIFriendBean
import pdb.app.repo.analysis.Author
import pdb.app.repo.audios.Audio
import pdb.app.repo.award.AwardSummary
import pdb.app.repo.board.Board
import pdb.app.repo.common.ColorWithMode
import pdb.app.repo.common.VoteType
import pdb.app.repo.post.ContentFunction
import pdb.app.repo.post.PostImage
import pdb.app.repo.post.PostReply
import pdb.app.repo.user.UserItem

import unnamed.AIFriendItem
import unnamed.ContentItemBase
import unnamed.UpdatePostBusEvent
import com.google.gson.annotations.SerializedName

/**
 * Keep stops code shrinkers such as R8 from renaming or removing the class, since Gson fills its
 * fields by reflection under the SerializedName keys.
 */
@Keep
data class SortedFeedData(
    @SerializedName("author") val author: Author,
    @SerializedName("beenCommentedByMe") val beenCommentedByMe: Boolean,
    @SerializedName("beenSavedByMe") val beenSavedByMe: Boolean,
    @SerializedName("board") val board: Board,
    @SerializedName("commentCount") val commentCount: Int,
    @SerializedName("content") private var content: String,
    @SerializedName("createTimestamp") val createTimestamp: Long,
    @SerializedName("dislikeCount") val dislikeCount: Int,
    @SerializedName("id") val id: String,
    @SerializedName("isHidden") val isHidden: Boolean,
    @SerializedName("isPinned") val isPinned: Boolean,
    @SerializedName("likeCount") val likeCount: Int,
    @SerializedName("myLikeDislikeAction") var myLikeDislikeAction: Int,
    @SerializedName("richContent") val richContent: String,
    @SerializedName("title") private var title: String?,
    @SerializedName("type") val type: String,
    @SerializedName("updateTimestamp") val updateTimestamp: Long,
    @SerializedName("images") val images: List<PostImage>?,
    val audios: List<Audio>?,
    private var functionList: List<ContentFunction>? = null,
    val hotReplies: List<PostReply>?,
    val awardSummary: AwardSummary? = null,
    val specifiedAIFriend: AIFriendBean? = null,
    // 这个字段标记评论数的颜色。
    val commentCountColor: ColorWithMode? = null,
    val canPin: Boolean = false
) : ContentItemBase(), CommunityPost {
    /**
     * Set only by updateTitleContent; postImages returns it when non-null, otherwise the server
     * images.
     */
    private var localImages: List<PostImage>? = null
    private var localAudios: List<Audio>? = null
    /**
     * Stays null until updateSavedByMe runs, so beenSavedByMe reports the server value until the
     * user changes it locally.
     */
    private var localBeenSavedByMe: Boolean? = null

    override fun id(): String = id
    override fun viewType(): Int = 0
    override fun title(): String? = title
    override fun content(): String = content
    override fun postImages(): List<PostImage>? = localImages ?: images
    override fun audios(): List<Audio>? = localAudios ?: audios
    override fun functionList(): List<ContentFunction>? = functionList
    override fun authorUserId(): String = author.id
    /**
     * Unlike headerSubtitle, empty personalities are not filtered, so "A", "" and "B" give "A -  -
     * B".
     */
    override fun authorExtra(context: Context): CharSequence? = author.personalities?.joinToString(separator = " - ") { it.personality }
    override fun authorUsername(): String = author.username
    override fun authorCoverUrl(): String? = author.coverUrl()
    override fun boardId(): String = board.id
    override fun boardName(): String = board.name
    override fun boardCoverUrl(): String? = board.image?.picURL
    override fun isBoardDetailScene(): Boolean = true
    /**
     * isBoardDetailScene returns true here, so this joins the author's non-empty personalities
     * with " - ", or gives "" when there are none.
     */
    override fun headerSubtitle(): String = if (isBoardDetailScene()) {
        author.personalities?.filter { it.personality.isNotEmpty() }?.joinToString(" - ") { it.personality } ?: ""
    } else {
        author.username
    }

    /**
     * Adds the local delta to the server count and clamps at zero; 5 server comments with a delta
     * of -7 yield 0 rather than -2.
     */
    override fun commentCount(): Int = (commentCount + appendCommentCount).coerceAtLeast(0)
    /**
     * myVoteCount and myDownVoteCount are not declared in this class; they add the local vote
     * change to the server counts.
     */
    override fun voteUpCount(): Int = likeCount + myVoteCount
    override fun voteDownCount(): Int = dislikeCount + myDownVoteCount
    override fun voteLabels(): List<String>? = null
    override fun isVoteUp(): Boolean = myLikeDislikeAction == VoteType.Like.voteType
    override fun isVoteDown(): Boolean = myLikeDislikeAction == VoteType.Dislike.voteType
    override fun referSummary(): String? = super<ContentItemBase>.referSummary()
    override fun awardSummary(): AwardSummary? = awardSummary
    override fun specifiedAIFriend(): AIFriendItem? = specifiedAIFriend
    override fun timestamp(): Long = createTimestamp
    override fun updateSavedByMe(saved: Boolean) {
        localBeenSavedByMe = saved
    }

    override fun updateCommentCount(count: Int) {
        // Accumulates rather than replaces, so +1 then -1 nets to zero; any positive total also
        // makes beenCommentedByMe true.
        appendCommentCount += count
    }

    override fun updateVote(voteType: VoteType) {
        super.updateVote(voteType)
        myLikeDislikeAction = voteType.voteType
    }

    override fun commentCountColor(): ColorWithMode? = commentCountColor
    override fun beenCommentedByMe(): Boolean = beenCommentedByMe || appendCommentCount > 0
    override fun beenSavedByMe(): Boolean = localBeenSavedByMe ?: beenSavedByMe
    override fun isDeleted(): Boolean = isHidden
    /**
     * _isPin is not declared here; whenever it is non-null, it overrides the server isPinned flag.
     */
    override fun isPin(): Boolean = _isPin ?: isPinned
    override fun author(): UserItem = author
    override fun board(): Board = board
    override fun mentionedAI(): AIFriendItem? = specifiedAIFriend()
    override fun hotReplies(): List<PostReply>? = hotReplies
    override fun canPin(): Boolean = canPin
    override fun updateTitleContent(updatePostBusEvent: UpdatePostBusEvent) {
        this.title = updatePostBusEvent.title
        this.content = updatePostBusEvent.content

        // Replaced even when the event carries null, which drops the local override and restores
        // the server lists.
        this.localImages = updatePostBusEvent.images
        this.localAudios = updatePostBusEvent.audios
        // Replaced only when the event supplies a list, so a null keeps the previous functions.
        updatePostBusEvent.functionList?.let { this.functionList = it }
        // Reparses whichever function list is now current, together with the post's mentioned AI
        // friend.
        parseFunctions(this.functionList, mentionedAI())
    }
}
