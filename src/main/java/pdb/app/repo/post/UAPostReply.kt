/*
 * A Gson-mapped reply to a post, exposed through CommunityPost so it can be shown like a post.
 * Most server fields stay fixed. Content, vote action, update time and function list are mutable
 * and are overwritten by local edits. Edited media goes into local lists that shadow the server
 * lists. Counts add the server totals to adjustments held by ContentItemBase.
 */
package pdb.app.repo.post

import android.content.Context

import androidx.annotation.Keep

import pdb.app.repo.analysis.Author
import pdb.app.repo.audios.Audio
import pdb.app.repo.board.Board
import pdb.app.repo.common.VoteType
import pdb.app.repo.community.CommunityPost
import pdb.app.repo.user.UserItem

import unnamed.AIFriendItem
import unnamed.ContentItemBase
import unnamed.CommentEditData
import com.google.gson.annotations.SerializedName
import unnamed.UpdatePostBusEvent

/**
 * The audios and functionList properties have no SerializedName, so Gson matches them by their
 * property names.
 */
@Keep
data class UAPostReply(
    @SerializedName("author") val author: Author,
    @SerializedName("beenCommentedByMe") val beenCommentedByMe: Boolean,
    @SerializedName("board") val board: Board,
    @SerializedName("commentCount") val commentCount: Int,
    @SerializedName("content") private var content: String,
    @SerializedName("createTimestamp") val createTimestamp: Long,
    @SerializedName("dislikeCount") val dislikeCount: Int,
    @SerializedName("id") val id: String,
    @SerializedName("isHidden") val isHidden: Boolean,
    @SerializedName("isPinned") val isPinned: Boolean,
    @SerializedName("likeCount") val likeCount: Int,
    @SerializedName("myLikeDislikeAction") private var myLikeDislikeAction: Int,
    @SerializedName("post") val post: Post,
    @SerializedName("replyTo") val replyTo: ReplyTo,
    @SerializedName("richContent") val richContent: String,
    @SerializedName("rootReply") val rootReply: RootReply,
    @SerializedName("type") val type: String,
    @SerializedName("updateTimestamp") private var updateTimestamp: Long,
    @SerializedName("images") val images: List<PostImage>?,
    val audios: List<Audio>?,
    private var functionList: List<ContentFunction>? = null
) : ContentItemBase(), CommunityPost {

    // Locally edited media; preferred over the server lists when set.
    private var localAudios: List<Audio>? = null
    private var localImages: List<PostImage>? = null

    override fun audios(): List<Audio>? {
        return localAudios ?: audios
    }

    override fun author(): UserItem {
        return author
    }

    override fun mentionedAI(): AIFriendItem? {
        return specifiedAIFriend()
    }

    override fun showQuoteBoard(): Boolean {
        return true
    }

    override fun isBoardDetailScene(): Boolean {
        return true
    }

    /**
     * appendCommentCount is inherited, so 4 server comments plus 1 comment added locally gives 5.
     */
    override fun commentCount(): Int {
        return commentCount + appendCommentCount
    }

    /**
     * The base class updates its vote state first. The raw vote code is then stored so that
     * isVoteUp and isVoteDown report the new choice.
     */
    override fun updateVote(voteType: VoteType) {
        super.updateVote(voteType)
        myLikeDislikeAction = voteType.voteType
    }

    /**
     * likeCount is the server snapshot and myVoteCount adds the local change, so 10 likes plus an
     * inherited adjustment of 1 gives 11.
     */
    override fun voteUpCount(): Int {
        return likeCount + myVoteCount
    }

    override fun voteDownCount(): Int {
        return dislikeCount + myDownVoteCount
    }

    override fun authorUserId(): String {
        return this@UAPostReply.author.id
    }

    override fun authorUsername(): String {
        return this@UAPostReply.author.username
    }

    override fun authorCoverUrl(): String? {
        return this@UAPostReply.author.coverUrl()
    }

    /**
     * Only the Like and Dislike codes match these checks, so any other stored code means no vote
     * in either direction.
     */
    override fun isVoteUp(): Boolean {
        return myLikeDislikeAction == VoteType.Like.voteType
    }

    override fun isVoteDown(): Boolean {
        return myLikeDislikeAction == VoteType.Dislike.voteType
    }

    /**
     * A reply the server marks as hidden is treated as deleted.
     */
    override fun isDeleted(): Boolean {
        return this@UAPostReply.isHidden
    }

    /**
     * The referenced id is the id of the item being replied to, not of this reply.
     */
    override fun referId(): String {
        return referFeedId()
    }

    override fun content(): String {
        return this@UAPostReply.content
    }

    override fun functionList(): List<ContentFunction>? {
        return functionList
    }

    /**
     * The function list is replaced only when the edit supplies one. parseFunctions runs either
     * way, so the parsed state follows the current list.
     */
    override fun editContent(newContent: CommentEditData) {
        content = newContent.content
        newContent.functionList?.let {
            functionList = it
        }
        parseFunctions(functionList)
        updateTimestamp = System.currentTimeMillis()
    }

    override fun postImages(): List<PostImage>? {
        return localImages ?: this@UAPostReply.images
    }

    override fun postId(): String {
        return post.id
    }

    override fun timestamp(): Long {
        return this@UAPostReply.createTimestamp
    }

    override fun boardId(): String {
        return board.id
    }

    override fun boardName(): String {
        return board.name
    }

    override fun boardCoverUrl(): String? {
        return board.coverUrl()
    }

    /**
     * Every reply uses the fixed view type 1.
     */
    override fun viewType(): Int {
        return 1
    }

    /**
     * Unlike editContent, this also replaces the local images and audios. A null value there makes
     * the server media show again.
     */
    override fun updateTitleContent(updatePostBusEvent: UpdatePostBusEvent) {
        content = updatePostBusEvent.content
        localImages = updatePostBusEvent.images
        updateTimestamp = System.currentTimeMillis()
        localAudios = updatePostBusEvent.audios
        updatePostBusEvent.functionList?.let {
            functionList = it
        }
        parseFunctions(functionList)
    }

    /**
     * Replies carry no vote labels and no title.
     */
    override fun voteLabels(): List<String>? {
        return null
    }

    override fun title(): String? {
        return null
    }

    override fun authorExtra(context: Context): CharSequence {
        return author.userTitle
    }

    override fun referSummary(): String? {
        return replyTo.comment
    }

    /**
     * The replied-to item is itself returned as the referenced feed, and its comment text serves
     * as the summary.
     */
    override fun referFeed(): CommunityPost? {
        return replyTo
    }

    override fun referFeedId(): String {
        return replyTo.id
    }

    override fun id(): String {
        return this@UAPostReply.id
    }

}
