/*
 * Holds one profile as Gson deserializes it from JSON and exposes it through ProfileItem. Server
 * values stay as read, while the user's save actions are layered on top through local mutable
 * state, so savedCount() and isSavedByMe() change without a re-fetch. Consensus and typing label
 * lists are built lazily from personalities and userTypings and then cached. In diff vote mode the
 * two display strings join personality names in place of the ProfileItem defaults.
 */
package pdb.app.repo.profile

import android.content.Context
import androidx.annotation.Keep
import pdb.app.network.bean.CatIcon
import pdb.app.network.bean.Image
import pdb.app.repo.Personality
import pdb.app.repo.analysis.Analysis
import pdb.app.repo.analysis.Author
import pdb.app.repo.common.CreditSummary
import pdb.app.repo.profile.reaction.ProfileReactions
import unnamed.LetterInfoText
import com.google.gson.annotations.SerializedName

/**
 * As a data class, equals, hashCode and copy cover only constructor parameters, so localSavedCount
 * and personalityTypeBlurred take part in them, but localBeenSavedByMe and the label caches are
 * neither compared nor carried into a copy.
 */
@Keep
data class Profile(
    @SerializedName("allowCommenting")
    val allowCommenting: Boolean,
    @SerializedName("allowVoting")
    private val allowVoting: Boolean?,
    @SerializedName("beenSavedByMe")
    private val beenSavedByMe: Boolean,
    @SerializedName("catIcon")
    val catIcon: CatIcon?,
    @SerializedName("cognitiveFunctions")
    val cognitiveFunctions: CognitiveFunctions?,
    @SerializedName("commentCount")
    val commentCount: Int,
    @SerializedName("contributor")
    val contributor: Contributor?,
    @SerializedName("id")
    val id: String,
    @SerializedName("image")
    val image: Image?,
    @SerializedName("isPDBPage")
    val isPDBPage: Boolean,
    @SerializedName("mbtiLetterStatus")
    val mbtiLetterStatus: MbtiLetterStatus?,
    @SerializedName("name")
    val name: String,
    @SerializedName("personalities")
    val personalities: List<Personality>?,
    @SerializedName("savedCount")
    val savedCount: Int,
    @SerializedName("subcatID")
    val subcatID: String,
    @SerializedName("subcategories")
    val subcategories: List<Subcategory>?,
    @SerializedName("subcategory")
    val subcategory: String,
    @SerializedName("userTypings")
    val userTypings: List<Personality>?,
    @SerializedName("voteBreakdowns")
    val voteBreakdowns: List<VoteBreakdown>?,
    @SerializedName("voteCount")
    val voteCount: Int,
    @SerializedName("wiki")
    val wiki: String?,

    @SerializedName("credit")
    val credit: CreditSummary?,

    val _isDiffVoteMode: Boolean = false,
    @SerializedName("userTypingTimestamp")
    val userTypingTimestamp: Long?,
    @SerializedName("propertyID")
    val propertyID: String? = null,
    @SerializedName("categoryID")
    val categoryID: String? = null,
    private var localSavedCount: Int = 0,
    @SerializedName("lastActiveUsers")
    val lastActiveUsers: List<Author>? = null,

    val selectedTab: String?,
    val showCreatePostShortcut: Boolean?,
    val typologyTabName: String?,
    val communityTabName: String?,
    val showCreateAIFriend: Boolean? = null,
    val i18n: Map<String, String>? = null,
    val subcatI18n: Map<String, String>? = null,
    private var personalityTypeBlurred: Boolean? = null,
    private val topAnalysis: Analysis? = null,
    val showProfileReaction: Boolean? = false,
    val profileReactions: ProfileReactions? = null,
    val showChemistryLinkInProfilePage: Boolean = false,
    val chemistryLink: String? = null,
    val showSameMBTIHint: Boolean = false,
    val selfReportedMBTI: SelfReportedMBTI?,
    /** Set on the rows of a saved-profiles collection, which offer no more-menu. */
    val hideMoreMenu: Boolean = false,
) : ProfileItem {

    override fun id(): String {
        return id
    }

    override fun title(): String {
        return name
    }

    override fun desc(context: Context): String? {
        // A non-null subcategories list always wins, even when empty (giving ""), and only a null
        // list falls back to subcategory; names A and B give "A,B".
        return subcategories?.joinToString(",") { it.name } ?: subcategory
    }

    override fun i18nName(): Map<String, String>? {
        return i18n
    }

    override fun i18nSubCat(): Map<String, String>? {
        return subcatI18n
    }

    override fun isDiffVoteMode(): Boolean {
        return _isDiffVoteMode
    }

    override fun isPdbPage(): Boolean {
        return isPDBPage
    }

    override fun propertyID(): String? {
        return propertyID
    }

    override fun coverUrl(): String? {
        return image?.picURL
    }

    override fun catIconUrl(): String? {
        return catIcon?.picURL
    }

    // Null means the user has not saved or unsaved since load, so isSavedByMe() reports the
    // server's beenSavedByMe.
    private var localBeenSavedByMe: Boolean? = null

    // Adjusts the local save count only when the save state actually changes.
    override fun updateSave(saveReturn: Boolean) {
        // Repeating the same state is a no-op for the count: with savedCount 10, saving gives 11,
        // saving again stays 11, and unsaving returns to 10.
        if (saveReturn != this.localBeenSavedByMe) {
            if (saveReturn) {
                localSavedCount++
            } else {
                localSavedCount--
            }
        }
        localBeenSavedByMe = saveReturn
    }

    override fun isSavedByMe(): Boolean {
        // A local choice overrides the server flag once updateSave has been called.
        return this.localBeenSavedByMe ?: this.beenSavedByMe
    }

    // localSavedCount is a signed delta over the server count, so it can be negative after
    // unsaving.
    override fun savedCount(): Int = savedCount + localSavedCount

    override fun commentCount(): Int = commentCount

    override fun voteCount(): Int = voteCount

    override fun allowVoting(): Boolean = allowVoting ?: true  // Allow vote by default

    private var consensusLabelsCache: List<String>? = null
    val consensusLabels: List<String>?
        get() {
            // The result is cached only when toLabels returns non-null; a null result is
            // recomputed on every access.
            if (consensusLabelsCache == null) {
                consensusLabelsCache = LetterInfoText.toLabels(personalities)
            }
            return consensusLabelsCache
        }

    private var typingLabelsCache: List<String>? = null
    val typingLabels: List<String>?
        get() {
            // Same lazy caching as consensusLabels, but built from userTypings.
            if (typingLabelsCache == null) {
                typingLabelsCache = LetterInfoText.toLabels(userTypings)
            }
            return typingLabelsCache
        }

    override fun isPersonalityTypeBlurred(): Boolean? {
        return this.personalityTypeBlurred
    }

    override fun setPersonalityTypeBlurred(value: Boolean?) {
        this.personalityTypeBlurred = value
    }

    override fun mbti(): String? {
        // A self-reported type takes precedence; otherwise it uses the first personality whose
        // system matches "Four Letter", ignoring case, or null if none does.
        return this.selfReportedMBTI?.mbti?.personality ?: personalities?.firstOrNull {
            it.system.equals("Four Letter", ignoreCase = true)
        }?.personality
    }

    override fun xwxDisplay(): String {
        if (isDiffVoteMode()) {
            // Entries with empty names are dropped; if none remain, or personalities is null,
            // "XwX" is shown, otherwise names join with " - ", so A and B give "A - B".
            val r = personalities?.filter { personalities -> personalities.name().isNotEmpty() }
            return (if (r.isNullOrEmpty()) "XwX" else r.joinToString(" - ") { personality -> personality.name() })
        }
        return super.xwxDisplay()
    }

    override fun mbtiDisplay(): String {
        if (isDiffVoteMode()) {
            // Mirrors xwxDisplay but reads userTypings rather than personalities, with "XXXX" when
            // nothing is left.
            val r = userTypings?.filter { personalities -> personalities.name().isNotEmpty() }
            return (if (r.isNullOrEmpty()) "XXXX" else r.joinToString(" - ") { personality -> personality.name() })
        }
        return super.mbtiDisplay()
    }

    override fun xwx(): String? {
        // Returns the first personality in the Enneagram system, case-insensitively, and does not
        // consult selfReportedMBTI.
        return personalities?.firstOrNull {
            it.system.equals("Enneagram", ignoreCase = true)
        }?.personality
    }

    override fun topAnalysis(): Analysis? = topAnalysis
}
