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
import com.google.gson.annotations.SerializedName as uj5

/**
 * Keep stops shrinking from removing or renaming these members.
 */
@Keep
data class SearchProfileV2(
    @uj5("allowVoting")
    val allowVoting: Boolean,

    @uj5("beenCommentedByMe")
    val beenCommentedByMe: Boolean,

    @uj5("beenSavedByMe")
    val beenSavedByMe: Boolean,

    @uj5("beenVotedByMe")
    val beenVotedByMe: Boolean,

    @uj5("catIcon")
    val catIcon: CatIcon?,

    @uj5("categoryID")
    val categoryID: String,

    @uj5("commentCount")
    val commentCount: Int,

    @uj5("id")
    val id: String,

    @uj5("image")
    val image: Image?,

    @uj5("name")
    val name: String,

    @uj5("personalities")
    val personalities: List<Personality>?,

    @uj5("propertyID")
    val propertyID: String,

    @uj5("savedCount")
    val savedCount: Int,

    @uj5("subcatID")
    val subcatID: String,

    @uj5("subcategories")
    val subcategories: List<Subcategory>?,

    @uj5("subcategory")
    val subcategory: String,

    @uj5("voteCount")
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
     * A self-reported type wins over the first listed personality. The result is null only when
     * both are missing or the list is empty.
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

    override fun desc(context: Context): String {
        // The first subcategory takes precedence. subcatI18n and subcategory are used only when
        // this list is null or empty.
        subcategories?.firstOrNull()?.let { subCat ->
            val desc = buildString {
                // Falls back to the raw name when no localized text is found.
                append(subCat.i18n?.localized() ?: subCat.name)
                // The alt name is added through x_with_brace only when non-empty, so a blank one
                // adds nothing.
                if (subCat.altName?.isNotEmpty() == true) {
                    append(context.getString(R.string.x_with_brace, subCat.altName))
                }
            }
            return desc
        }
        if (subcatI18n != null) {
            // If no localized text is found, this still falls back to the plain subcategory
            // string.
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
     * This is a primary-constructor property, so changing it changes equals and hashCode.
     */
    override fun setPersonalityTypeBlurred(value: Boolean?) {
        personalityTypeBlurred = value
    }

    override fun isPersonalityTypeBlurred(): Boolean? {
        return personalityTypeBlurred
    }

    /**
     * Reads only the second listed personality, so it is null when fewer than two are present.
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
