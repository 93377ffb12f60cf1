/*
 * Maps a reply to an analysis from Gson JSON and exposes it through the ContentItemBase contract,
 * so shared content code can show it like any other item. Author, text, vote and comment queries
 * read the reply's own fields, while profile, source and original-poster queries read the nested
 * analysis. Edits change content, functions and updateTimestamp in place, and updateVote keeps
 * myLikeDislikeAction in step with the base class.
 */
package pdb.app.repo.analysis

import android.content.Context
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import pdb.app.repo.award.AwardSummary
import pdb.app.repo.common.VoteType
import pdb.app.repo.post.ContentFunction
import pdb.app.repo.user.UserItem
import unnamed.ContentItemBase
import unnamed.CommentEditData
import unnamed.LetterInfoText

@Keep
data class AnalysisReplyDetailData(
    @SerializedName("author") val author: Author,
    @SerializedName("beenCommentedByMe") val beenCommentedByMe: Boolean,
    @SerializedName("beenSavedByMe") val beenSavedByMe: Boolean,
    @SerializedName("commentCount") val commentCount: Int,
    @SerializedName("content") private var content: String,
    @SerializedName("createTimestamp") val createTimestamp: Long,
    @SerializedName("dislikeCount") val dislikeCount: Int,
    @SerializedName("id") val id: String,
    @SerializedName("isHidden") val isHidden: Boolean,
    @SerializedName("isPinned") val isPinned: Boolean,
    @SerializedName("likeCount") val likeCount: Int,
    @SerializedName("myLikeDislikeAction") var myLikeDislikeAction: Int,
    @SerializedName("analysis") val analysisWithProfile: AnalysisWithProfile,
    @SerializedName("type") val type: String,
    @SerializedName("updateTimestamp") private var updateTimestamp: Long,
    @SerializedName("userTypings") val userTypings: List<UserTyping>?,
    private var functionList: List<ContentFunction>? = null,
    private val awardSummary: AwardSummary? = null,
) : ContentItemBase() {
    override fun isReply() = true

    // Computed lazily from the user typings on first access
    private var typingLabels: List<String>? = null
        get() {
            // Null marks "not yet computed", so if labelsOf returns null the labels are computed
            // again on each access.
            if (field == null) {
                field = LetterInfoText.labelsOf(userTypings)
            }
            return field
        }

    override fun voteLabels(): List<String>? {
        return typingLabels
    }

    override fun author(): UserItem {
        return author
    }

    override fun id(): String {
        return id
    }

    override fun commentCount(): Int {
        return commentCount
    }

    override fun authorUserId(): String? {
        return author.id
    }

    override fun authorUsername(): String? {
        return author.username
    }

    override fun authorCoverUrl(): String? {
        return author.coverUrl()
    }

    override fun authorExtra(context: Context): CharSequence {
        return authorExtra(context, author)
    }

    /**
     * A localAwardSummary from the base class, when present, takes precedence over the summary
     * delivered with the reply.
     */
    override fun awardSummary(): AwardSummary? {
        val localSummary = localAwardSummary
        return localSummary ?: awardSummary
    }

    override fun content(): String {
        return content
    }

    /**
     * When the edit carries no function list, the previous list is kept; parseFunctions runs on
     * the resulting list in both cases.
     */
    override fun editContent(newContent: CommentEditData) {
        content = newContent.content
        newContent.functionList?.let { functionList = it }
        parseFunctions(functionList)

        // Moving updateTimestamp to the current clock makes isEdited report true after any local
        // edit.
        updateTimestamp = System.currentTimeMillis()
    }

    override fun timestamp(): Long {
        return createTimestamp
    }

    /**
     * Equal timestamps count as unedited; only a strictly later updateTimestamp reports an edit.
     */
    override fun isEdited(): Boolean? {
        return updateTimestamp > createTimestamp
    }

    /**
     * Adds the base class's myVoteCount to the server count, e.g. likeCount 5 and myVoteCount 1
     * give 6.
     */
    override fun voteUpCount(): Int {
        return likeCount + myVoteCount
    }

    override fun voteDownCount(): Int {
        return dislikeCount + myDownVoteCount
    }

    /**
     * 1 means liked and 2 disliked; any other value is neither.
     */
    override fun isVoteUp(): Boolean {
        return myLikeDislikeAction == 1
    }

    override fun isVoteDown(): Boolean {
        return myLikeDislikeAction == 2
    }

    /**
     * The base class updates its state first, then the stored action is replaced so isVoteUp and
     * isVoteDown follow the new vote.
     */
    override fun updateVote(voteType: VoteType) {
        super.updateVote(voteType)
        myLikeDislikeAction = voteType.voteType
    }

    override fun profileId(): String? {
        return analysisWithProfile.profile?.id()
    }

    override fun profileCoverUrl(): String? {
        return analysisWithProfile.profile.image?.picURL
    }

    override fun profileName(): String? {
        return analysisWithProfile.profile.name
    }

    override fun profileSubCatName(): String? {
        return analysisWithProfile.profile.subcategory
    }

    override fun profileCatUrl(): String? {
        return analysisWithProfile.profile.catIcon?.picURL
    }

    /**
     * The source is the parent analysis, so this returns the analysis id rather than the reply's
     * own id.
     */
    override fun sourceId(): String {
        return analysisWithProfile.id
    }

    /**
     * The original poster is the analysis author, not the reply author returned by authorUserId.
     */
    override fun opUid(): String? {
        return analysisWithProfile.author?.id
    }

    override fun viewType(): Int {
        return 2
    }

    override fun functionList(): List<ContentFunction>? {
        return functionList
    }
}
