/*
 * Holds one analysis post that Gson fills from the JSON keys named in @SerializedName, and exposes
 * it to list code through the ContentItem methods. Most fields are server values read as they are.
 * A few are changed in place when the user acts: content and updateTimestamp on edit, isPinned,
 * the saved flag and myLikeDislikeAction. So the same object stays current without a reload. Vote
 * totals add local counts kept by ContentItemBase to the server counts.
 */
package pdb.app.repo.analysis

import android.content.Context
import androidx.annotation.Keep
import pdb.app.repo.award.AwardSummary
import pdb.app.repo.common.VoteType
import pdb.app.repo.user.UserItem
import unnamed.ContentItem
import unnamed.CommentEditData
import unnamed.LetterInfoText
import unnamed.ContentItemBase
import com.google.gson.annotations.SerializedName

@Keep
data class ProfileAnalysis(
    @SerializedName("author")
    val author: Author,
    @SerializedName("beenCommentedByMe")
    val beenCommentedByMe: Boolean,
    @SerializedName("beenSavedByMe")
    val beenSavedByMe: Boolean,
    @SerializedName("commentCount")
    val commentCount: Int,
    @SerializedName("content")
    var content: String,
    @SerializedName("createTimestamp")
    val createTimestamp: Long,
    @SerializedName("dislikeCount")
    val dislikeCount: Int,
    @SerializedName("id")
    val id: String,
    @SerializedName("isHidden")
    val isHidden: Boolean,
    @SerializedName("isPinned")
    var isPinned: Boolean,
    @SerializedName("likeCount")
    val likeCount: Int,
    @SerializedName("myLikeDislikeAction")
    var myLikeDislikeAction: Int,
    @SerializedName("type")
    val type: String,
    @SerializedName("updateTimestamp")
    private var updateTimestamp: Long,
    @SerializedName("userTypings")
    val userTypings: List<UserTyping>?,
    @SerializedName("profile")
    val profile: Profile?,
    var margin: Int? = null,
    var referId: String? = null,
    var profileId: String? = null,
    var analysisId: String? = null,
    var replyToUsername: String? = null,
    var replyToUid: String? = null,
    val awardSummary: AwardSummary? = null,
    val isAwardPin: Boolean = false,
) : ContentItemBase(), ContentItem {
    /**
     * Uses updateTimestamp rather than createTimestamp, so an edit moves the item's reported time
     * forward.
     */
    override fun timestamp() =
        updateTimestamp

    /**
     * Prefers analysisId when a caller set it, otherwise the item's own id; for example,
     * analysisId "a1" with id "c9" yields "a1".
     */
    override fun sourceId() =
        analysisId ?: id

    /**
     * Stamping the current time here is what makes isEdited() turn true, because updateTimestamp
     * then exceeds createTimestamp.
     */
    override fun editContent(newContent: CommentEditData) {
        content = newContent.content
        updateTimestamp = System.currentTimeMillis()
    }

    override fun content() =
        content

    override fun viewType() =
        viewCellType

    /**
     * Caches the result of toTypingLabels so userTypings is converted on the first read only; if
     * the conversion yields null, the getter converts again on each read.
     */
    private var typingLabels: List<String>? = null
    private val labels: List<String>?
        get() {
            if (typingLabels == null) {
                typingLabels = LetterInfoText.toTypingLabels(userTypings)
            }
            return typingLabels
        }

    override fun authorUserId() =
        author.id

    override fun authorUsername() =
        author.username

    override fun replyUserId() =
        replyToUid

    override fun replyUsername() =
        replyToUsername

    override fun characterCount() =
        content.length

    override fun authorCoverUrl() =
        author.coverUrl()

    override fun authorExtra(context: Context) =
        authorExtra(context, author)

    override fun referId() =
        referId

    override fun awardSummary() =
        awardSummary

    override fun id() =
        id

    /**
     * Profile name, sub-category and cover/cat URLs are always null for this type; only
     * profileId() is derived.
     */
    override fun profileSubCatName() =
        null

    override fun profileCoverUrl(): String? =
        null

    override fun profileCatUrl(): String? =
        null

    /**
     * An embedded profile's id wins over the separately settable profileId field.
     */
    override fun profileId() =
        profile?.id ?: profileId

    override fun profileName(): String? =
        null

    override fun alignMarginDP() =
        margin

    override fun isPin() =
        isPinned

    override fun updatePin(isPinned: Boolean) {
        this.isPinned = isPinned
    }

    override fun author(): UserItem =
        author

    override fun isDeleted() =
        isHidden

    /**
     * For example, created 1000 and updated 1000 gives false; after editContent sets the time to
     * now, it gives true.
     */
    override fun isEdited() =
        updateTimestamp > createTimestamp

    override fun commentCount() =
        commentCount

    /**
     * Server dislikeCount plus myDownVoteCount kept by ContentItemBase.
     */
    override fun voteDownCount() =
        dislikeCount + myDownVoteCount

    /**
     * Always false, whatever myLikeDislikeAction holds.
     */
    override fun isVoteDown() =
        false

    /**
     * Server likeCount plus myVoteCount kept by ContentItemBase.
     */
    override fun voteUpCount() =
        likeCount + myVoteCount

    override fun voteLabels() =
        labels

    /**
     * Always false, whatever myLikeDislikeAction holds.
     */
    override fun isVoteUp() =
        false

    override fun updateVote(voteType: VoteType) {
        // Let ContentItemBase adjust its counts first, then record the vote code in myLikeDislikeAction.
        super<ContentItemBase>.updateVote(voteType)
        myLikeDislikeAction = voteType.voteType
    }

    /**
     * Null until updateSavedByMe is called; after that the local choice overrides the server's
     * beenSavedByMe.
     */
    private var localBeenSavedByMe: Boolean? = null
    override fun beenSavedByMe() =
        localBeenSavedByMe ?: beenSavedByMe

    override fun updateSavedByMe(save: Boolean) {
        localBeenSavedByMe = save
    }

    /**
     * Returned by viewType(); starts at 2 and is a var, so it can be reassigned per item after
     * parsing.
     */
    var viewCellType: Int = 2

    /** The thread's original poster, set on the replies of a reply (AnalysisCommentDetailViewModel). */
    var opUid: String? = null

    override fun opUid() = opUid
}
