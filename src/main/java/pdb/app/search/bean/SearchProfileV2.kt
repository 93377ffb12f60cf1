/*
 * Holds one profile from a search result, filled by Gson from JSON, and exposes it through the
 * ProfileItem accessors. Most accessors return a field as it stands. mbti(), xwx() and desc()
 * instead pick between fields, falling back when a value is null or absent. The only state that
 * changes after parsing is the blur flag, written and read through a setter/getter pair.
 */
package pdb.app.search.bean

import android.content.Context

import androidx.annotation.Keep

import pdb.app.network.bean.CatIcon
import pdb.app.network.bean.Image
import pdb.app.repo.Personality
import pdb.app.repo.analysis.Analysis
import pdb.app.repo.profile.ProfileItem
import pdb.app.repo.profile.SelfReportedMBTI
import pdb.app.repo.profile.Subcategory
import pdb.app.wording.R

import unnamed.localized
import com.google.gson.annotations.SerializedName

@Keep
data class SearchProfileV2(
    @SerializedName("allowVoting")
    val allowVoting: Boolean,

    @SerializedName("beenCommentedByMe")
    val beenCommentedByMe: Boolean,

    @SerializedName("beenSavedByMe")
    val beenSavedByMe: Boolean,

    @SerializedName("beenVotedByMe")
    val beenVotedByMe: Boolean,

    @SerializedName("catIcon")
    val catIcon: CatIcon?,

    @SerializedName("categoryID")
    val categoryID: String,

    @SerializedName("commentCount")
    val commentCount: Int,

    @SerializedName("id")
    val id: String,

    @SerializedName("image")
    val image: Image?,

    @SerializedName("name")
    val name: String,

    @SerializedName("personalities")
    val personalities: List<Personality>?,

    @SerializedName("propertyID")
    val propertyID: String,

    @SerializedName("savedCount")
    val savedCount: Int,

    @SerializedName("subcatID")
    val subcatID: String,

    @SerializedName("subcategories")
    val subcategories: List<Subcategory>?,

    @SerializedName("subcategory")
    val subcategory: String,

    @SerializedName("voteCount")
    val voteCount: Int,

    val i18n: Map<String, String>? = null,

    val wikiI18n: Map<String, String>? = null,

    val subcatI18n: Map<String, String>? = null,

    val chemistryLink: String? = null,
    /*
    是否模糊呈现
     */
    private var personalityTypeBlurred: Boolean? = null,

    private val topAnalysis: Analysis? = null,

    val selfReportedMBTI: SelfReportedMBTI?,
) : ProfileItem {
    override fun id(): String {
        return id
    }


    override fun i18nSubCat(): Map<String, String>? {
        return subcatI18n
    }

    override fun i18nName(): Map<String, String>? {
        return i18n
    }

    override fun catIconUrl(): String? {
        return catIcon?.picURL
    }

    override fun isCommented(): Boolean {
        return beenCommentedByMe
    }


    override fun coverUrl(): String? {
        return image?.picURL
    }

    /**
     * Returns the self-reported type when present, otherwise the first entry of personalities;
     * gives null if both are missing or the list is empty.
     */
    override fun mbti(): String? {
        return (
            selfReportedMBTI?.mbti?.personality
                ?: personalities?.getOrNull(0)?.personality
            )
    }

    override fun title(): String {
        return name
    }

    /**
     * Prefers the first subcategory object. Its localized name is used, or its plain name if that
     * is null, followed by altName formatted through x_with_brace when altName is non-empty. An
     * empty or null subcategories list falls through to the flat fields.
     */
    override fun desc(context: Context): String {
        subcategories?.firstOrNull()?.let { subCat ->
            val desc = buildString {
                append(subCat.i18n?.localized() ?: subCat.name)
                if (subCat.altName?.isNotEmpty() == true) {
                    append(context.getString(R.string.x_with_brace, subCat.altName))
                }
            }
            return desc
        }
        // subcatI18n is a val, so it smart-casts here; a null result from localized() still falls
        // back to subcategory.
        if (subcatI18n != null) {
            return subcatI18n.localized() ?: subcategory
        }
        return subcategory
    }

    override fun savedCount(): Int {
        return savedCount
    }

    override fun voteCount(): Int {
        return voteCount
    }

    override fun commentCount(): Int {
        return commentCount
    }

    override fun isSavedByMe(): Boolean {
        return beenSavedByMe
    }

    override fun isVoteByMe(): Boolean {
        return beenVotedByMe
    }

    override fun allowVoting(): Boolean {
        return allowVoting
    }

    /**
     * Null means no blur decision has been set; the value lives only in this instance.
     */
    override fun setPersonalityTypeBlurred(value: Boolean?) {
        personalityTypeBlurred = value
    }

    override fun isPersonalityTypeBlurred(): Boolean? {
        return personalityTypeBlurred
    }

    /**
     * Uses the second personalities entry, so the result is null when the list has fewer than two
     * items.
     */
    override fun xwx(): String? {
        return (
            personalities?.getOrNull(1)?.personality
        )
    }

    override fun topAnalysis(): Analysis? {
        return topAnalysis
    }
}
