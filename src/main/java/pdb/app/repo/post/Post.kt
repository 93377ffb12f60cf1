/*
 * Holds one community feed post as parsed by Gson and serves it to feed code through the
 * CommunityPost and ContentItemBase methods. The alternate JSON names let either naming scheme
 * fill the same fields. Server values stay in the constructor fields, while local edits (saved
 * state, images, audios, title and content) are written to separate mutable state that the getters
 * read first. Vote and comment totals are the server counts plus myVoteCount, myDownVoteCount and
 * appendCommentCount, so local actions show up without a reload. After updateTitleContent,
 * functions are parsed again against the mentioned AI friend.
 */
package pdb.app.repo.post

import android.content.Context
import android.text.SpannableStringBuilder

import androidx.annotation.Keep

import kotlin.math.max

import pdb.app.repo.ai.AIFriendBean
import pdb.app.repo.analysis.Author
import pdb.app.repo.audios.Audio
import pdb.app.repo.award.AwardSummary
import pdb.app.repo.board.Board
import pdb.app.repo.common.ColorWithMode
import pdb.app.repo.common.VoteType
import pdb.app.repo.community.CommunityPost
import pdb.app.repo.user.UserItem

import unnamed.AIFriendItem
import com.google.gson.annotations.SerializedName
import unnamed.ContentItemBase
import unnamed.UpdatePostBusEvent

@Keep
data class Post(
    @SerializedName("board")
    val board: Board,
    @SerializedName(value = "comment", alternate = ["content"])
    var comment: String,
    @SerializedName(value = "createDate", alternate = ["createTimestamp"])
    val createDate: Long,
    @SerializedName(value = "downVoteCount", alternate = ["dislikeCount"])
    val downVoteCount: Int,
    @SerializedName("id")
    val id: String,
    @SerializedName("isHidden")
    val isHidden: Boolean,
    @SerializedName("isPinned")
    val isPinned: Boolean,
    @SerializedName("isReported")
    val isReported: Boolean,
    @SerializedName(value = "replyCount", alternate = ["commentCount"])
    val replyCount: Int,
    @SerializedName("title")
    var title: String?,
    @SerializedName("type")
    val type: String,
    @SerializedName(value = "upVoteCount", alternate = ["likeCount"])
    val upVoteCount: Int,
    @SerializedName(value = "updateDate", alternate = ["updateTimestamp"])
    val updateDate: Long,
    @SerializedName(value = "user", alternate = ["author"])
    val user: Author,
    @SerializedName(value = "voteType", alternate = ["myLikeDislikeAction"])
    var voteType: Int,
    @SerializedName("beenCommentedByMe")
    val beenCommentedByMe: Boolean,
    @SerializedName("beenSavedByMe")
    val beenSavedByMe: Boolean,
    @SerializedName("images")
    val images: List<PostImage>?,
    val audios: List<Audio>?,

    private var functionList: List<ContentFunction>? = null,

    var _isBoardDetailScene: Boolean = false,
    var showQuoteBoard: Boolean = true,

    val hotReplies: List<PostReply>?,

    val isAwardPin: Boolean = false,
    val awardSummary: AwardSummary? = null,

    val specifiedAIFriend: AIFriendBean? = null,

    val commentCountColor: ColorWithMode? = null,

    val canPin: Boolean = false,
) : ContentItemBase(), CommunityPost {

    // Local edits take precedence over the values received from the server
    private var localAudios: List<Audio>? = null
    private var localImages: List<PostImage>? = null
    // Null means no local change has been made, so beenSavedByMe() falls back to the server field.
    private var localBeenSavedByMe: Boolean? = null

    /** The form FeedsPager calls for an award post: [pinned] is isPinned, [awardPinned] isAwardPin. */
    fun copy(pinned: Boolean, awardPinned: Boolean): Post = copy(isPinned = pinned, isAwardPin = awardPinned)

    override fun viewType(): Int = 2

    override fun usernameWithMbti(
        context: Context,
        decorate: ((SpannableStringBuilder) -> Unit)?,
    ): CharSequence? {
        // Explicitly picks the CommunityPost implementation over ContentItemBase's.
        return super<CommunityPost>.usernameWithMbti(context, decorate)
    }

    override fun headerCover(): String? {
        return super<CommunityPost>.headerCover()
    }

    override fun headerSubtitle(): String? {
        // In the board detail scene the subtitle is the author's personalities, with empty entries
        // skipped and the rest joined by " - ". For example, ["A", "", "B"] gives "A - B", and a
        // null list gives "". In any other scene it is the username.
        return if (isBoardDetailScene()) {
            user.personalities
                ?.filter { it.personality.isNotEmpty() }
                ?.joinToString(" - ") { it.personality }
                ?: ""
        } else {
            user.username
        }
    }

    override fun isAIReplies(): Boolean {
        return super<CommunityPost>.isAIReplies()
    }

    override fun relationPrompt(): String? {
        return super<CommunityPost>.relationPrompt()
    }

    override fun timePrompt(): String? {
        return super<CommunityPost>.timePrompt()
    }

    // Adds the locally applied vote to the server count, e.g. upVoteCount 10 plus myVoteCount 1
    // gives 11.
    override fun voteUpCount(): Int = upVoteCount + myVoteCount

    override fun voteDownCount(): Int = downVoteCount + myDownVoteCount

    override fun id(): String = id
    override fun postId(): String = super<CommunityPost>.postId()
    override fun board(): Board = board
    override fun boardId(): String = board.id
    override fun boardName(): String = board.name
    override fun author(): UserItem = user
    override fun authorUsername(): String = user.username
    override fun authorCoverUrl(): String? = user.image?.picURL
    override fun authorUserId(): String = user.id
    override fun title(): String? = title
    override fun content(): String = comment
    // Clamped at zero so local deletions cannot show a negative count, e.g. replyCount 3 with
    // appendCommentCount -5 gives max(-2, 0) = 0.
    override fun commentCount(): Int = max(replyCount + appendCommentCount, 0)
    override fun postImages(): List<PostImage>? = localImages ?: images
    override fun timestamp(): Long = createDate
    override fun isVoteUp(): Boolean = voteType == VoteType.Like.voteType
    override fun isVoteDown(): Boolean = voteType == VoteType.Dislike.voteType
    // Unlike headerSubtitle, empty personalities are kept, e.g. ["A", "", "B"] gives "A -  - B",
    // and a null list returns null.
    override fun authorExtra(context: Context): CharSequence? {
        return user.personalities?.joinToString(" - ") { it.personality }
    }

    override fun boardCoverUrl(): String? = board.coverUrl()

    // True only when the update time is strictly after the creation time; equal stamps count as
    // unedited.
    override fun isEdited(): Boolean? = updateDate > createDate

    override fun isPin(): Boolean {
        // A non-null _isPin overrides the server's isPinned flag.
        return if (_isPin != null) _isPin!! else isPinned
    }

    override fun voteLabels(): List<String>? {
        return null
    }

    override fun isDeleted(): Boolean = isHidden

    // Also true once the net count of locally added comments is positive.
    override fun beenCommentedByMe(): Boolean = beenCommentedByMe || appendCommentCount > 0

    override fun beenSavedByMe(): Boolean = this.localBeenSavedByMe ?: beenSavedByMe

    // The base update runs first, then the raw vote code is stored so isVoteUp and isVoteDown read
    // the new choice.
    override fun updateVote(voteType: VoteType) {
        super.updateVote(voteType)
        this.voteType = voteType.voteType
    }

    override fun updateSavedByMe(saved: Boolean) {
        this.localBeenSavedByMe = saved
    }

    // The images and audios from the event replace the local overrides outright, so a null in the
    // event drops the override and the server list shows again. A null functionList keeps the
    // current one. Functions are parsed only after functionList is assigned, so the new list is
    // the one parsed.
    override fun updateTitleContent(updatePostBusEvent: UpdatePostBusEvent) {
        this.title = updatePostBusEvent.title
        this.comment = updatePostBusEvent.content
        this.localImages = updatePostBusEvent.images
        this.localAudios = updatePostBusEvent.audios
        updatePostBusEvent.functionList?.let {
            functionList = it
        }
        parseFunctions(functionList, mentionedAI())
    }

    // The delta may be negative, e.g. -1 when a comment is removed; commentCount() clamps the
    // total.
    override fun updateCommentCount(delta: Int) {
        appendCommentCount += delta
    }

    override fun isBoardDetailScene(): Boolean = _isBoardDetailScene

    override fun showQuoteBoard(): Boolean = showQuoteBoard

    override fun hotReplies(): List<PostReply>? {
        return hotReplies
    }

    override fun audios(): List<Audio>? {
        return localAudios ?: audios
    }

    override fun functionList(): List<ContentFunction>? = functionList

    // Plain posts refer to no other feed, so referId() resolves through referFeedId() to null.
    override fun referFeedId(): String? = null
    override fun referSummary(): String? = null
    override fun referFeed(): CommunityPost? = super<CommunityPost>.referFeed()
    override fun referId(): String? = referFeedId()

    override fun awardSummary(): AwardSummary? = awardSummary

    override fun canPin(): Boolean = canPin

    override fun commentCountColor(): ColorWithMode? = commentCountColor

    // The mentioned AI is the same object as the specified AI friend from the constructor, and
    // updateTitleContent passes it to parseFunctions.
    override fun mentionedAI(): AIFriendItem? = specifiedAIFriend()

    override fun specifiedAIFriend(): AIFriendItem? {
        return specifiedAIFriend
    }
}
