/*
 * Adds client-side state to a content item on top of ContentItem's defaults: vote counters,
 * prepended summary comments, locally built award summaries, a cached author line and cached
 * parsed content. Most overrides only forward to super. parsedContent calls parseFunctions until a
 * result is cached, and richContent falls back to the raw content when nothing was parsed.
 */
package unnamed

import android.content.Context
import android.text.SpannedString
import androidx.annotation.CallSuper
import pdb.app.base.wigets.PBDTextView
import pdb.app.repo.analysis.Author
import pdb.app.repo.award.Award
import pdb.app.repo.award.AwardSummary
import pdb.app.repo.common.VoteType
import pdb.app.repo.post.ContentFunction
import pdb.app.repo.user.UserItem

public abstract class ContentItemBase : ContentItem, AwardItem {

    private var _contentWithFunction: CharSequence? = null

    /**
     * Filled by the first authorExtra call and returned as-is afterwards, whatever context or
     * author later calls pass.
     */
    private var cacheAuthorExtra: CharSequence? = null

    /**
     * Created lazily by preAppendComment; while it is null, replyCommentCount reports -1.
     */
    var summaryComments: ArrayList<ContentItem>? = null

    var appendCommentCount = 0

    /**
     * Set by updateVote to 1 or 0; after any Like, Dislike or Unlike, at most one of this and
     * myDownVoteCount is 1.
     */
    var myVoteCount = 0

    var myDownVoteCount = 0

    private var contentWithFunction: CharSequence? = null

    /**
     * Nullable so that an unset pin state stays distinct from false; in this class only setIsPin
     * writes it.
     */
    var _isPin: Boolean? = null

    var localAwardSummary: AwardSummary? = null

    fun parsedContent(): CharSequence? {
        // Parses only while nothing is cached; once parseFunctions stores a non-null result, later
        // calls return it without parsing again.
        return contentWithFunction ?: parseFunctions(functionList(), mentionedAI())
    }

    override fun alignMarginDP(): Int? {
        return super.alignMarginDP()
    }

    override fun setIsPin(value: Boolean) {
        this._isPin = value
    }


    @CallSuper
    override fun updateVote(voteType: VoteType) {
        // Super runs first, then the counters mirror the vote; for example, Dislike gives
        // myVoteCount 0 and myDownVoteCount 1, and any other type leaves both unchanged.
        super.updateVote(voteType)
        when (voteType) {
            VoteType.Like -> {
                myVoteCount = 1
                myDownVoteCount = 0
            }
            VoteType.Dislike -> {
                myVoteCount = 0
                myDownVoteCount = 1
            }
            VoteType.Unlike -> {
                myVoteCount = 0
                myDownVoteCount = 0
            }
            else -> Unit
        }
    }

    override fun editContent(editData: CommentEditData) {
        super.editContent(editData)
    }

    override fun sourceId(): String? {
        return super.sourceId()
    }

    override fun awardSummary(): AwardSummary? {
        return super.awardSummary()
    }

    override fun profileId(): String? {
        return super.profileId()
    }

    override fun isDeleted(): Boolean {
        return super.isDeleted()
    }

    override fun preAppendComment(comment: ContentItem) {
        if (summaryComments == null) summaryComments = arrayListOf()
        summaryComments?.add(0, comment)
    }

    override fun voteLabels(): List<String>? {
        return super.voteLabels()
    }

    override fun functionList(): List<ContentFunction>? {
        return super.functionList()
    }

    override fun markDeleted() {
        super.markDeleted()
    }

    override fun mentionedAI(): AiMention? {
        return super.mentionedAI()
    }

    override fun updateSavedByMe(savedByMe: Boolean) {
        super.updateSavedByMe(savedByMe)
    }

    override fun referSummary(): String? {
        return super.referSummary()
    }

    override fun appendAward(award: Award) {
        // Builds a new summary from awardSummary() instead of editing it. With no summary, a
        // one-award list is made with its count defaulted to 1. Otherwise an award with the same
        // id has its count raised by one (a null count counts as 0), or else the award is
        // appended, and in both cases points gain formatPrice. Example: awards [A count 2] with
        // points 10, plus A with formatPrice 5, gives A count 3 and points 15.
        val oldAwardSummary = awardSummary()
        if (oldAwardSummary == null) {
            localAwardSummary = AwardSummary(
                listOf(award.copy(count = award.count ?: 1)),
                award.count ?: 1
            )
        } else {
            // indexOfFirst gives -1 when no id matches, and a null award list also maps to -1, so
            // both cases take the append branch.
            val index = oldAwardSummary.awards?.indexOfFirst { it.id == award.id } ?: -1
            val item = if (index >= 0) index else null
            val newSummary = if (item != null) {
                val list = mutableListOf<Award>()
                val oldList = oldAwardSummary.awards!!.toMutableList()
                val newCounter = (oldList[item].count ?: 0) + 1
                oldList[item] = oldList[item].copy(count = newCounter)
                list.addAll(oldList)
                oldAwardSummary.copy(
                    awards = list, points = oldAwardSummary.points + award.formatPrice
                )
            } else {
                val list = mutableListOf<Award>()
                list.addAll(oldAwardSummary.awards ?: listOf())
                list.add(award)
                oldAwardSummary.copy(
                    awards = list, points = oldAwardSummary.points + award.formatPrice
                )
            }
            localAwardSummary = newSummary
        }
    }

    override fun isReply(): Boolean {
        return super.isReply()
    }

    override fun replyToAuthor(): UserItem? {
        return super.replyToAuthor()
    }

    override fun replyUsername(): String? {
        return super.replyUsername()
    }

    override fun referId(): String? {
        return super.referId()
    }

    override fun replyUserId(): String? {
        return super.replyUserId()
    }

    override fun opUid(): String? {
        return super.opUid()
    }

    override fun profileSubCatName(): String? {
        return super.profileSubCatName()
    }

    override fun beenSavedByMe(): Boolean {
        return super.beenSavedByMe()
    }

    override fun title(): String? {
        return super.title()
    }

    fun authorExtra(context: Context, author: Author): CharSequence {
        // Returns the cached text when present. Otherwise, if at least one personality is
        // non-empty, the personalities are joined with " - " and run through SpanFormatter.
        // userTitle is then appended, and the result is frozen as a SpannedString and cached. For
        // example, INTJ and 5w4 give "INTJ - 5w4" before the title.
        return cacheAuthorExtra ?: PBDTextView.SafeSpannableStringBuilder {}.apply {
            if (author.personalities?.filter { it.personality.isNotEmpty() }
                    ?.isNotEmpty() == true) {
                append(author.personalities!!.joinToString(" - ") { it.personality })
                SpanFormatter.format(this, context)
            }
            append(author.userTitle)
        }.let {
            SpannedString(it)
        }.also { cacheAuthorExtra = it }
    }

    override fun profileCatUrl(): String? {
        return super.profileCatUrl()
    }

    override fun profileName(): String? {
        return super.profileName()
    }

    override fun profileCoverUrl(): String? {
        return super.profileCoverUrl()
    }

    override fun isPin(): Boolean {
        return super.isPin()
    }

    override fun richContent(): CharSequence {
        return parsedContent() ?: content()
    }

    override fun summaryComments(): List<ContentItem>? {
        return summaryComments
    }

    override fun isEdited(): Boolean? {
        return super.isEdited()
    }

    override fun updatePin(pin: Boolean) {
        super.updatePin(pin)
    }

    fun parseFunctions(
        funs: List<ContentFunction>?, atAi: AiMention? = null
    ): CharSequence? {
        // Returns null without parsing when nothing is cached yet and there are no functions and
        // no AI mention.
        if (_contentWithFunction == null && (funs.isNullOrEmpty() && atAi == null)) return null
        val ts = System.currentTimeMillis()
        val parsed = ContentItem.parseContent(
            content(), funs, mentionedAI = atAi
        )
        // Both caches get the same result; because parsedContent reads contentWithFunction, it
        // stops calling back here once this is non-null.
        _contentWithFunction = parsed
        contentWithFunction = parsed
        val cost = System.currentTimeMillis() - ts
        AppLogger.i { "parseFunctions cost $cost (${funs?.size})" }
        return _contentWithFunction
    }

    override fun replyCommentCount(): Int {
        // -1 means no comment was ever prepended, which keeps it distinct from an empty list,
        // which gives 0.
        return summaryComments?.size ?: -1
    }
}
