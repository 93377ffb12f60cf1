/*
 * Holds one analysis post, as parsed by Gson, and presents it as a ContentItem for feeds and
 * detail views. The alternate JSON names let the same class read payloads that use either
 * spelling, for example user or author, and replyCount or commentCount. Server values stay as
 * parsed. Local changes sit beside them: a pin override, a saved flag, edited content with a fresh
 * update time, and the caller's own vote. Each getter prefers the local value when one exists.
 * Vote totals add the base class's running vote deltas to the server counts.
 */
package pdb.app.repo.analysis

import android.content.Context

import androidx.annotation.Keep

import pdb.app.repo.common.VoteType
import pdb.app.repo.post.ContentFunction
import pdb.app.repo.user.UserItem

import unnamed.CommentEditData
import unnamed.ContentItem
import com.google.gson.annotations.SerializedName
import unnamed.LetterInfoText
import unnamed.ContentItemBase

@Keep
data class AnalysisDetailData(
    @SerializedName(value = "author", alternate = ["user"])
    val author: Author,
    @SerializedName("beenCommentedByMe") val beenCommentedByMe: Boolean,
    @SerializedName("beenSavedByMe") val beenSavedByMe: Boolean,
    @SerializedName(value = "commentCount", alternate = ["replyCount"])
    val commentCount: Int,
    @SerializedName("content") var content: String,
    @SerializedName(value = "createTimestamp", alternate = ["createDate"])
    val createTimestamp: Long,
    @SerializedName(value = "dislikeCount", alternate = ["downVoteCount"])
    val dislikeCount: Int,
    @SerializedName("id") val id: String,
    @SerializedName("isHidden") val isHidden: Boolean,
    @SerializedName("isPinned") val isPinned: Boolean,
    @SerializedName(value = "likeCount", alternate = ["upVoteCount"])
    val likeCount: Int,
    @SerializedName(value = "myLikeDislikeAction", alternate = ["voteType"])
    var myLikeDislikeAction: Int,
    @SerializedName("profile") val profile: Profile,
    @SerializedName("type") val type: String,
    @SerializedName(value = "updateTimestamp", alternate = ["updateDate"])
    private var updateTimestamp: Long,
    @SerializedName("userTypings") val userTypings: List<UserTyping>,

    var analysisId: String?,

    private var functionList: List<ContentFunction>? = null,
) : ContentItemBase(), ContentItem {
    /**
     * Layout type returned by viewType(). It starts at 0 and callers set it.
     */
    var viewType = 0
    /**
     * Cache for typingLabelList. Null means the labels have not been built yet, so they are built
     * from userTypings only once.
     */
    private var typingLabels: List<String>? = null

    // Built from userTypings on first access and cached
    private val typingLabelList: List<String>
        get() {
            if (typingLabels == null) {
                typingLabels = LetterInfoText.toLabels(userTypings)
            }
            return typingLabels!!
        }
    /**
     * Null until updateSavedByMe is called. Until then beenSavedByMe() falls back to the server's
     * beenSavedByMe.
     */
    private var localBeenSavedByMe: Boolean? = null

    /**
     * Uses the parent analysis id when one is set. For example, if analysisId is null and id is
     * "a1", the result is "a1".
     */
    override fun sourceId() = analysisId ?: id

    override fun referId(): String? = null

    /**
     * The local pin state set through updatePin overrides the server's isPinned.
     */
    override fun isPin() = _isPin ?: isPinned

    override fun updatePin(pin: Boolean) {
        _isPin = pin
    }

    override fun editContent(newContent: CommentEditData) {
        content = newContent.content
        // Moving updateTimestamp past createTimestamp is what makes isEdited() return true after a
        // local edit.
        updateTimestamp = System.currentTimeMillis()
    }

    override fun isEdited() = updateTimestamp > createTimestamp

    override fun updateVote(voteType: VoteType) {
        // The base class adjusts its own vote bookkeeping first. The stored action code is then
        // updated for isVoteUp and isVoteDown.
        super<ContentItemBase>.updateVote(voteType)
        myLikeDislikeAction = voteType.voteType
    }

    override fun updateSavedByMe(saved: Boolean) {
        localBeenSavedByMe = saved
    }

    override fun replyUsername(): String? = null

    override fun content() = content

    override fun characterCount() = content().length

    override fun timestamp() = createTimestamp

    override fun isDeleted() = isHidden

    override fun id() = id

    /**
     * Server count plus the base class's local delta. For example, likeCount 10 and myVoteCount 1
     * give 11.
     */
    override fun voteUpCount() = likeCount + myVoteCount

    override fun voteDownCount() = dislikeCount + myDownVoteCount

    /**
     * The action code 1 means an up vote and 2 means a down vote. Any other value means no vote.
     */
    override fun isVoteUp() = myLikeDislikeAction == 1

    override fun isVoteDown() = myLikeDislikeAction == 2

    override fun voteLabels() = typingLabelList

    override fun authorCoverUrl() = author.coverUrl()

    override fun authorUserId() = author.id

    override fun authorUsername() = author.username

    override fun profileId() = profile.id

    override fun profileName() = profile.name

    override fun profileSubCatName() = profile.subcategory

    override fun profileCatUrl() = profile.catIcon?.picURL

    override fun profileCoverUrl() = profile.image?.picURL

    override fun functionList() = functionList

    override fun author(): UserItem = author

    override fun authorExtra(context: Context) = authorExtra(context, author)

    override fun commentCount() = commentCount

    /**
     * A local save or unsave takes priority over the server flag.
     */
    override fun beenSavedByMe() = localBeenSavedByMe ?: beenSavedByMe

    override fun viewType() = viewType
}
