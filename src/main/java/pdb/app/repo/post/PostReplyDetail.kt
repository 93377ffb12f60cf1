/*
 * Maps a reply to a post from JSON with Gson and exposes it as a feed item through ContentItemBase
 * and CommunityPost. Content, vote action, update time and function list are mutable so local
 * edits and votes can overwrite them in place. Edited images and audio go into separate local
 * lists that take priority over the server lists. preParse has to run after deserialization to
 * turn the raw creator map into a typed user; until it runs, or if parsing fails, the author field
 * acts as the creator.
 */
package pdb.app.repo.post

import android.content.Context

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

import pdb.app.repo.ai.AIFriendBean
import pdb.app.repo.analysis.Author
import pdb.app.repo.audios.Audio
import pdb.app.repo.award.AwardSummary
import pdb.app.repo.common.VoteType
import pdb.app.repo.community.CommunityPost
import pdb.app.repo.user.UserItem

import unnamed.AIFriendItem
import unnamed.CommentEditData
import unnamed.JsonParser
import unnamed.ContentItemBase
import unnamed.UpdatePostBusEvent

@Keep
data class PostReplyDetail(
    @SerializedName("author") val author: Author,
    @SerializedName("creator") val creator: Map<String, Any>? = null,
    @SerializedName("commentCount") val commentCount: Int,
    @SerializedName("content") private var content: String,
    @SerializedName("dislikeCount") val dislikeCount: Int,
    @SerializedName("id") val id: String,
    @SerializedName("isHidden") val isHidden: Boolean,
    @SerializedName("isPinned") val isPinned: Boolean,
    @SerializedName("likeCount") val likeCount: Int,
    @SerializedName("myLikeDislikeAction") private var myLikeDislikeAction: Int,
    @SerializedName("post") val post: Post,
    @SerializedName("type") val type: String,

    @SerializedName("createTimestamp") val createTimestamp: Long,
    @SerializedName("updateTimestamp") private var updateTimestamp: Long,
    @SerializedName("images") val images: List<PostImage>?,
    val audios: List<Audio>?,
    private var functionList: List<ContentFunction>? = null,

    private val awardSummary: AwardSummary? = null
) : ContentItemBase(), CommunityPost {
    /**
     * Set only by preParse; it stays null when creator is absent or fails to parse.
     */
    private var _aiCreator: UserItem? = null
    /**
     * Example: if preParse produced an AIFriendBean, every author*() getter reads it; otherwise
     * they read the server author.
     */
    private val _creator: UserItem get() = _aiCreator ?: author

    // 如果是本地修改的图片和语音，则不显示接口返回的图片和语音
    private var localImages: List<PostImage>? = null
    /**
     * updateTitleContent assigns these directly, so an event with null images or audio falls back
     * to the server lists again.
     */
    private var localAudios: List<Audio>? = null

    /**
     * A hidden reply is reported to the feed as deleted.
     */
    override fun isDeleted(): Boolean {
        return isHidden
    }

    override fun id(): String {
        return id
    }

    override fun viewType(): Int {
        return 0
    }

    override fun timestamp(): Long {
        return createTimestamp
    }

    /**
     * Example: createTimestamp 1000 and updateTimestamp 1500 give true; a local edit sets
     * updateTimestamp to the current time, so an edited reply shows as edited at once.
     */
    override fun isEdited(): Boolean? {
        return updateTimestamp > createTimestamp
    }

    override fun content(): String {
        return content
    }

    override fun commentCount(): Int {
        return commentCount
    }

    override fun isBoardDetailScene(): Boolean {
        return false
    }

    override fun boardId(): String {
        return post.board.id
    }

    override fun title(): String? {
        return null
    }

    override fun referSummary(): String? {
        return super<ContentItemBase>.referSummary()
    }

    /**
     * The server likeCount is added to the inherited myVoteCount, so a local vote changes the
     * shown total without a refetch.
     */
    override fun voteUpCount(): Int {
        return likeCount + myVoteCount
    }

    override fun isVoteUp(): Boolean {
        return myLikeDislikeAction == VoteType.Like.voteType
    }

    /**
     * The action is stored before delegating, so isVoteUp and isVoteDown already match the new
     * vote.
     */
    override fun updateVote(voteType: VoteType) {
        myLikeDislikeAction = voteType.voteType
        super.updateVote(voteType)
    }

    override fun voteDownCount(): Int {
        return dislikeCount + myDownVoteCount
    }

    override fun isVoteDown(): Boolean {
        return myLikeDislikeAction == VoteType.Dislike.voteType
    }

    override fun awardSummary(): AwardSummary? {
        return localAwardSummary ?: awardSummary
    }

    /**
     * Converts the untyped map back to JSON and parses it again: the type "community_ai_friend"
     * gives an AIFriendBean, any other type gives an Author. Any exception yields null, which
     * falls back to author.
     */
    fun preParse() {
        creator?.let { creatorJson ->
            _aiCreator = runCatching {
                if (creatorJson["type"] == "community_ai_friend") {
                    JsonParser.gson().fromJson(JsonParser.gson().toJson(creatorJson), AIFriendBean::class.java)
                } else {
                    JsonParser.gson().fromJson(JsonParser.gson().toJson(creatorJson), Author::class.java)
                }
            }.getOrNull()
        }
    }

    override fun mentionedAI(): AIFriendItem? {
        return specifiedAIFriend()
    }

    override fun functionList(): List<ContentFunction>? = functionList

    override fun postImages(): List<PostImage>? {
        return localImages ?: images
    }

    override fun audios(): List<Audio>? {
        return localAudios ?: audios
    }

    /**
     * The event's functionList replaces the current one only when it is not null. parseFunctions
     * runs last so it sees the final list.
     */
    override fun updateTitleContent(updatePostBusEvent: UpdatePostBusEvent) {
        content = updatePostBusEvent.content
        localImages = updatePostBusEvent.images
        updateTimestamp = System.currentTimeMillis()
        localAudios = updatePostBusEvent.audios
        functionList = updatePostBusEvent.functionList ?: functionList

        parseFunctions(functionList, mentionedAI())
    }

    override fun author(): UserItem {
        return _creator
    }

    override fun authorUserId(): String? {
        return _creator.id
    }

    override fun authorCoverUrl(): String? {
        return _creator.coverUrl()
    }

    override fun authorUsername(): String? {
        return _creator.name()
    }

    /**
     * Reads the server author rather than the parsed creator. Example: personalities "A" and "B"
     * give "A - B"; null personalities give null.
     */
    override fun authorExtra(context: Context): CharSequence? {
        return author.personalities?.let {
            it.joinToString(" - ") { item ->
                item.personality
            }
        }
    }

    /**
     * Images and audio are left as they are; only the text and the function list change here.
     */
    override fun editContent(newContent: CommentEditData) {
        content = newContent.content
        functionList = newContent.functionList ?: functionList

        parseFunctions(functionList, mentionedAI())
        updateTimestamp = System.currentTimeMillis()
    }
}
