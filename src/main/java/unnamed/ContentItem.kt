/*
 * Defines the interface every commented item implements, so lists and detail screens can read
 * text, author, counts, votes, pin and saved state without knowing the concrete type. Most members
 * have defaults: optional data returns null or false, and mutators such as updateVote,
 * editContent, markDeleted, updatePin and updateSavedByMe do nothing unless overridden. The
 * companion forwards content styling to PostContentUtils and PostContent.
 */
package unnamed

import android.content.Context
import pdb.app.repo.award.AwardSummary
import pdb.app.repo.common.VoteType
import pdb.app.repo.post.ContentFunction
import pdb.app.repo.user.UserItem

/**
 * A post, an analysis or a reply to either, as comment lists and detail pages show it.
 */
interface ContentItem : ResultItem {

    fun id(): String

    fun viewType(): Int

    fun content(): String

    fun richContent(): CharSequence

    fun title(): String? = null

    fun timestamp(): Long

    /**
     * Null means the implementation does not say, as distinct from false.
     */
    fun isEdited(): Boolean? = null

    fun author(): UserItem?

    fun authorUserId(): String?

    fun authorUsername(): String?

    fun authorCoverUrl(): String?

    fun authorExtra(context: Context): CharSequence?

    fun commentCount(): Int

    fun replyCommentCount(): Int

    fun summaryComments(): List<ContentItem>?

    fun preAppendComment(comment: ContentItem)

    fun voteUpCount(): Int

    fun voteDownCount(): Int

    fun isVoteUp(): Boolean

    fun isVoteDown(): Boolean

    fun updateVote(voteType: VoteType) {}

    fun voteLabels(): List<String>? = null

    /**
     * Counts UTF-16 units of content(), so an emoji outside the basic plane counts as 2.
     */
    fun characterCount(): Int = content().length

    fun functionList(): List<ContentFunction>? = null

    fun specifiedAIFriend(): AiMention? = null

    fun mentionedAI(): AiMention? = null

    fun editContent(editData: CommentEditData) {}

    /**
     * Stays false unless overridden along with markDeleted, since the default markDeleted does
     * nothing.
     */
    fun isDeleted(): Boolean = false

    fun markDeleted() {}

    fun isPin(): Boolean = false

    /**
     * Has no default, unlike updatePin, so every implementation must store the pin flag here.
     */
    fun setIsPin(value: Boolean)

    fun updatePin(pin: Boolean) {}

    fun beenSavedByMe(): Boolean = false

    fun updateSavedByMe(savedByMe: Boolean) {}

    fun awardSummary(): AwardSummary? = null

    fun alignMarginDP(): Int? = null

    fun sourceId(): String? = null

    fun referId(): String? = null

    fun referSummary(): String? = null

    fun isReply(): Boolean = false

    fun replyToAuthor(): UserItem? = null

    fun replyUsername(): String? = null

    fun replyUserId(): String? = null

    fun opUid(): String? = null

    fun profileId(): String? = null

    fun profileName(): String? = null

    fun profileSubCatName(): String? = null

    fun profileCoverUrl(): String? = null

    fun profileCatUrl(): String? = null

    /**
     * Both helpers only forward their arguments; parseContent passes the companion itself as the
     * first argument.
     */
    companion object {
        /** The content with each function's text styled as a link, after the AI mention if any. */
        fun parseContent(
            content: CharSequence,
            funs: List<ContentFunction>?,
            appendSpace: Boolean = false,
            needPadding: Boolean = false,
            mentionedAI: AiMention? = null,
            removeLink: Boolean = false,
        ): CharSequence =
            PostContentUtils.applyContentFunctions(this, content, funs, appendSpace, needPadding, mentionedAI, removeLink)

        /** The editable content of an analysis; see [PostContent.buildContent]. */
        fun buildContent(content: String, functions: List<ContentFunction>?, isNewLine: Boolean = true): CharSequence =
            PostContent.buildContent(content, functions, isNewLine)
    }
}
