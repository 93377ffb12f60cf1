/*
 * Holds one Gson-parsed reply and serves it through the ContentItemBase accessors, mostly by
 * returning its fields or data from its author and replyTo author. Content, function list and
 * update time change only through editContent, and an edit makes isEdited true. Vote labels are
 * derived once from userTypings, vote state is decoded from myLikeDislikeAction, and every
 * instance reports itself as a reply with view type 1.
 */
package pdb.app.repo.analysis

import android.content.Context
import androidx.annotation.Keep
import pdb.app.repo.post.ContentFunction
import pdb.app.repo.post.ReplyTo
import pdb.app.repo.user.UserItem
import unnamed.ContentItemBase
import unnamed.CommentEditData
import com.google.gson.annotations.SerializedName
import unnamed.LetterInfoText

/**
 * functionList has no SerializedName key and defaults to null; editContent can replace it later.
 */
@Keep
data class PreviewReply(
    @field:SerializedName("author")
    val author: Author,
    @field:SerializedName("beenCommentedByMe")
    val beenCommentedByMe: Boolean,
    @field:SerializedName("beenSavedByMe")
    val beenSavedByMe: Boolean,
    @field:SerializedName("commentCount")
    val commentCount: Int,
    @field:SerializedName("content")
    private var content: String,
    @field:SerializedName("createTimestamp")
    val createTimestamp: Long,
    @field:SerializedName("dislikeCount")
    val dislikeCount: Int,
    @field:SerializedName("id")
    val id: String,
    @field:SerializedName("isHidden")
    val isHidden: Boolean,
    @field:SerializedName("isPinned")
    val isPinned: Boolean,
    @field:SerializedName("likeCount")
    val likeCount: Int,
    @field:SerializedName("myLikeDislikeAction")
    val myLikeDislikeAction: Int,
    @field:SerializedName("type")
    val type: String,
    @field:SerializedName("updateTimestamp")
    private var updateTimestamp: Long,
    @field:SerializedName("userTypings")
    val userTypings: List<UserTyping>?,
    @field:SerializedName("replyTo")
    val replyTo: ReplyTo?,
    private var functionList: List<ContentFunction>? = null,
) : ContentItemBase() {

    // Labels built from userTypings on first access and cached afterwards
    private var typingLabels: List<String>? = null

    /**
     * Because userTypings is a val, the list computed on the first read never goes stale, and
     * every later voteLabels call reuses it.
     */
    private val computedTypingLabels: List<String>
        get() {
            if (typingLabels == null) {
                typingLabels = LetterInfoText.toLabels(userTypings)
            }
            return typingLabels!!
        }

    override fun author(): UserItem {
        return author
    }

    override fun voteLabels(): List<String> {
        return computedTypingLabels
    }

    override fun authorCoverUrl(): String? {
        return author.coverUrl()
    }

    override fun authorExtra(context: Context): CharSequence? {
        return author.userTitle
    }

    override fun authorUserId(): String {
        return author.id
    }

    override fun authorUsername(): String {
        return author.username
    }

    override fun commentCount(): Int {
        return commentCount
    }

    override fun content(): String {
        return content
    }

    /**
     * Replaces the text and keeps the old function list when the edit carries none. It then
     * re-parses the resulting list and stamps the edit time, so isEdited turns true.
     */
    override fun editContent(newContent: CommentEditData) {
        content = newContent.content
        newContent.functionList?.let { functionList = it }
        // Runs after the assignment so that parsing sees the new list, or the previous one if the
        // edit supplied null.
        parseFunctions(functionList)
        updateTimestamp = System.currentTimeMillis()
    }

    override fun functionList(): List<ContentFunction>? {
        return functionList
    }

    override fun id(): String {
        return id
    }

    /**
     * True only once updateTimestamp passes createTimestamp: 1000 vs 1000 gives false, and 1500 vs
     * 1000 gives true. The comparison assumes both values use the milliseconds scale that
     * editContent writes.
     */
    override fun isEdited(): Boolean? {
        return updateTimestamp > createTimestamp
    }

    override fun isReply(): Boolean {
        return true
    }

    /**
     * Code 2 means a dislike and code 1 (isVoteUp) a like; any other value, such as 0, counts as
     * neither.
     */
    override fun isVoteDown(): Boolean {
        return myLikeDislikeAction == 2
    }

    override fun isVoteUp(): Boolean {
        return myLikeDislikeAction == 1
    }

    /**
     * Reads the same field as commentCount().
     */
    override fun replyCommentCount(): Int {
        return commentCount
    }

    /**
     * Returns null when replyTo is null, and the two methods below likewise yield null through the
     * safe-call chain.
     */
    override fun replyToAuthor(): UserItem? {
        return replyTo?.author()
    }

    override fun replyUserId(): String? {
        return replyTo?.author()?.id
    }

    override fun replyUsername(): String? {
        return replyTo?.author()?.name()
    }

    override fun timestamp(): Long {
        return createTimestamp
    }

    override fun viewType(): Int {
        return 1
    }

    override fun voteDownCount(): Int {
        return dislikeCount
    }

    override fun voteUpCount(): Int {
        return likeCount
    }
}
