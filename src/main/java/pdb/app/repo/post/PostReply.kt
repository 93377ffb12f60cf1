/*
 * A thread reply that Gson builds from server JSON and adapts to the ContentItemBase and
 * CommunityPost contracts used for display and interaction. Call preParse after deserializing: it
 * turns the untyped creator map into a typed user and prepares nested replies, and until then the
 * author getters fall back to author. Local edits change mutable fields and the localImages and
 * localAudios overrides, which the getters prefer over server values. Vote and reply counts add
 * counters held in ContentItemBase to the server numbers.
 */
package pdb.app.repo.post

import android.content.Context

import androidx.annotation.Keep

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import pdb.app.repo.ai.AIFriendBean
import pdb.app.repo.analysis.Author
import pdb.app.repo.audios.Audio
import pdb.app.repo.award.AwardSummary
import pdb.app.repo.common.VoteType
import pdb.app.repo.community.CommunityPost
import pdb.app.repo.user.UserItem

import unnamed.AIFriendItem
import unnamed.ContentItemBase
import unnamed.CommentEditData
import unnamed.ContentItem
import unnamed.JsonParser
import unnamed.UpdatePostBusEvent

/**
 * Fields without SerializedName, such as post, audios and the ids below, are still filled by Gson
 * under their Kotlin field names.
 */
@Keep
data class PostReply(
    @SerializedName("author")
    val author: Author,
    @SerializedName("creator")
    val creator: Map<String, Any>? = null,
    @SerializedName("content")
    private var content: String,
    @SerializedName("createTimestamp")
    val createTimestamp: Long,
    @SerializedName("commentCount")
    var commentCount: Int,
    @SerializedName("dislikeCount")
    val dislikeCount: Int,
    @SerializedName("id")
    val id: String,
    @SerializedName("isHidden")
    val isHidden: Boolean,
    @SerializedName("isPinned")
    val isPinned: Boolean,
    @SerializedName("likeCount")
    val likeCount: Int,
    @SerializedName("myLikeDislikeAction")
    var myLikeDislikeAction: Int,
    @SerializedName("previewReplies")
    val previewReplies: List<ReferReply>?,
    @SerializedName("replyTo")
    var replyTo: ReplyTo?,
    val post: Post?,
    @SerializedName("type")
    val type: String,
    @SerializedName("updateTimestamp")
    private var updateTimestamp: Long,
    @SerializedName("images")
    private val images: List<PostImage>?,
    val audios: List<Audio>?,

    private var functionList: List<ContentFunction>? = null,

    var boardId: String? = null,
    var postId: String? = null,
    var _isDeleted: Boolean = false,
    var parentId: String? = null,
    var op: OP? = null,
    var replyUsername: String? = null,
    var replyUserId: String? = null,

    val awardSummary: AwardSummary? = null,
    val isAwardPin: Boolean = false,
) : ContentItemBase(), CommunityPost {
    // Set only by updateTitleContent; when non-null they replace the server images and audios in
    // postImages() and audios().
    private var localImages: List<PostImage>? = null
    private var localAudios: List<Audio>? = null

    // Filled only by preParse; while null, creator() returns author.
    @Expose(serialize = false, deserialize = false)
    private var _aiCreator: UserItem? = null

    fun preParse() {
        // The raw creator map is either an AI friend or a regular author.
        creator?.let {
            // A conversion failure becomes null here instead of an exception, so creator() falls
            // back to author.
            _aiCreator = runCatching<UserItem> {
                // The map is turned back into JSON and parsed into a typed bean: type
                // "community_ai_friend" gives an AIFriendBean, and any other or missing type gives
                // an Author.
                if (it["type"] == "community_ai_friend") {
                    JsonParser.gson.fromJson(JsonParser.gson.toJson(it), AIFriendBean::class.java)
                } else {
                    JsonParser.gson.fromJson(JsonParser.gson.toJson(it), Author::class.java)
                }
            }.getOrNull()
        }
        // Nested replies carry their own creator maps, so they need the same pass.
        previewReplies?.forEach { it.preParse() }
        replyTo?.preParse()
    }

    override fun id(): String {
        return id
    }

    override fun toString(): String {
        return "PostReply(author=$author, creator=$creator, content=$content, createTimestamp=$createTimestamp, commentCount=$commentCount, dislikeCount=$dislikeCount, id=$id, isHidden=$isHidden, isPinned=$isPinned, likeCount=$likeCount, myLikeDislikeAction=$myLikeDislikeAction, previewReplies=$previewReplies, replyTo=$replyTo, post=$post, type=$type, updateTimestamp=$updateTimestamp, images=$images, audios=$audios, functionList=$functionList, boardId=$boardId, postId=$postId, _isDeleted=$_isDeleted, parentId=$parentId, op=$op, replyUsername=$replyUsername, replyUserId=$replyUserId, awardSummary=$awardSummary, isAwardPin=$isAwardPin)"
    }

    override fun viewType(): Int {
        return 1
    }

    override fun functionList(): List<ContentFunction>? {
        return functionList
    }

    override fun author(): UserItem {
        return creator()
    }

    override fun authorUserId(): String? {
        return creator().id
    }

    override fun authorUsername(): String? {
        return creator().name()
    }

    override fun isReply(): Boolean {
        return true
    }

    override fun authorCoverUrl(): String? {
        return creator().coverUrl()
    }

    // Reads author, not creator(), and joins its personality names, so ["A", "B"] becomes "A - B";
    // returns null when there is no list.
    override fun authorExtra(context: Context): CharSequence? {
        return author.personalities?.joinToString(" - ") { it.personality }
    }

    override fun isVoteUp(): Boolean {
        return myLikeDislikeAction == VoteType.Like.voteType
    }

    override fun postImages(): List<PostImage>? {
        return localImages ?: images
    }

    override fun isVoteDown(): Boolean {
        return myLikeDislikeAction == VoteType.Dislike.voteType
    }

    override fun audios(): List<Audio>? {
        return localAudios ?: audios
    }

    // editContent and updateTitleContent set updateTimestamp to now, so a local edit makes this
    // true.
    override fun isEdited(): Boolean? {
        return updateTimestamp > createTimestamp
    }

    override fun replyToAuthor(): UserItem? {
        return replyTo?.author()
    }

    override fun commentCount(): Int {
        return commentCount
    }

    override fun voteUpCount(): Int {
        // The server count plus myVoteCount from ContentItemBase.
        return likeCount + myVoteCount
    }

    // Example: dislikeCount 3 plus myDownVoteCount 1 gives 4.
    override fun voteDownCount(): Int {
        return dislikeCount + myDownVoteCount
    }

    override fun referId(): String? {
        return referFeedId()
    }

    // Uses the explicit postId first, then the embedded post's id; requireNotNull throws
    // IllegalArgumentException when both are null.
    override fun postId(): String {
        return requireNotNull(postId ?: post?.id)
    }

    // Same order as postId(): the explicit boardId, then the board of the embedded post, throwing
    // when both are null.
    override fun boardId(): String {
        return requireNotNull(boardId ?: post?.board?.id)
    }

    override fun awardSummary(): AwardSummary? {
        return localAwardSummary ?: awardSummary
    }

    override fun isBoardDetailScene(): Boolean {
        return false
    }

    // Deleted when marked locally by markDeleted or when the server flags the reply as hidden.
    override fun isDeleted(): Boolean {
        return _isDeleted || isHidden
    }

    override fun voteLabels(): List<String>? {
        return null
    }

    override fun alignMarginDP(): Int? {
        return 42
    }

    override fun isAIReplies(): Boolean {
        return creator() is AIFriendBean
    }

    // Seeds the base list from previewReplies only when the previews are non-empty and the list is
    // still null, so repeated calls keep the same list.
    override fun summaryComments(): List<ContentItem>? {
        previewReplies?.let { list ->
            if (list.isNotEmpty() && summaryComments == null) {
                summaryComments = ArrayList<ContentItem>().also {
                    it.addAll(list)
                }
            }
        }
        return super<ContentItemBase>.summaryComments()
    }

    // functionList is replaced only when the edit supplies one, but parseFunctions always runs
    // again on whichever list is kept.
    override fun editContent(newContent: CommentEditData) {
        content = newContent.content
        newContent.functionList?.let {
            functionList = it
        }
        parseFunctions(functionList)
        updateTimestamp = System.currentTimeMillis()
    }

    // Unlike editContent, this also replaces the local images and audios; a null in the event
    // makes the getters fall back to the server lists.
    override fun updateTitleContent(updatePostBusEvent: UpdatePostBusEvent) {
        content = updatePostBusEvent.content
        localImages = updatePostBusEvent.images
        updateTimestamp = System.currentTimeMillis()
        localAudios = updatePostBusEvent.audios
        updatePostBusEvent.functionList?.let {
            functionList = it
        }
        parseFunctions(functionList, mentionedAI())
    }

    // The base class adjusts its vote counters first; storing the vote type afterwards makes
    // isVoteUp and isVoteDown reflect it.
    override fun updateVote(voteType: VoteType) {
        super<ContentItemBase>.updateVote(voteType)
        myLikeDislikeAction = voteType.voteType
    }

    override fun referSummary(): String? {
        return super<ContentItemBase>.referSummary()
    }

    override fun opUid(): String? {
        return op?.author?.id
    }

    override fun mentionedAI(): AIFriendItem? {
        return specifiedAIFriend()
    }

    // Prefers the id of referFeed() (post, else replyTo); a null or empty id falls back to
    // parentId, so with no post and a replyTo id of "" the result is parentId.
    override fun referFeedId(): String? {
        return if (referFeed()?.id().isNullOrEmpty()) {
            parentId
        } else {
            referFeed()?.id()
        }
    }

    override fun referFeed(): CommunityPost? {
        return post ?: replyTo
    }

    // Takes the name from the replyTo author when present, else the stored replyUsername.
    override fun replyUsername(): String? {
        return replyTo?.author()?.name() ?: replyUsername
    }

    override fun content(): String {
        return content
    }

    override fun title(): String? {
        return null
    }

    // The server commentCount plus appendCommentCount from the base class, while commentCount()
    // returns the server value alone.
    override fun replyCommentCount(): Int {
        return commentCount + appendCommentCount
    }

    override fun replyUserId(): String? {
        return replyTo?.author()?.id ?: replyUserId
    }

    // Returns the AI friend or author parsed by preParse, else the top-level author.
    private fun creator(): UserItem {
        return _aiCreator ?: author
    }

    override fun markDeleted() {
        _isDeleted = true
    }

    override fun timestamp(): Long {
        return createTimestamp
    }
}
