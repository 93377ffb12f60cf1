/*
 * Adapts one top-search profile entry, read by Gson, to the ProfileItem interface. The overrides
 * backed by fields return the title, id, vote count, cover and category icon URLs, translations
 * and personality types; the rest only call the interface defaults. The one mutable piece of state
 * is the blurred flag, which setPersonalityTypeBlurred writes and isPersonalityTypeBlurred reads
 * back.
 */
package pdb.app.search.bean

import android.content.Context
import androidx.annotation.Keep
import pdb.app.network.bean.CatIcon
import pdb.app.network.bean.Image
import pdb.app.repo.Personality
import pdb.app.repo.analysis.Analysis
import pdb.app.repo.profile.ProfileItem
import unnamed.getTranslation
import com.google.gson.annotations.SerializedName

/**
 * Keep stops shrinking tools from renaming these fields, because Gson matches their names against
 * the JSON keys.
 */
@Keep
data class TopSearchProfile(
    val catIcon: CatIcon?,
    val id: String,
    val image: Image?,
    val name: String,
    val personalities: List<Personality>,
    val subcategory: String,
    @SerializedName("voteCount") val voteCount: Int,
    val i18n: Map<String, String>? = null,
    val subcatI18n: Map<String, String>? = null,
    private var personalityTypeBlurred: Boolean? = null,
) : ProfileItem {
    /**
     * Delegates to the ProfileItem default, as does every override here that only calls super.
     */
    override fun allowVoting(): Boolean {
        return super.allowVoting()
    }

    override fun catIconUrl(): String? {
        return catIcon?.picURL
    }

    override fun commentCount(): Int {
        return super.commentCount()
    }

    override fun coverUrl(): String? {
        return image?.picURL
    }

    /**
     * Ignores context and returns the translated subcategory name, falling back to the raw
     * subcategory when subcatI18n is null or gives no translation.
     */
    override fun desc(context: Context): String? {
        return subcatI18n?.getTranslation() ?: subcategory
    }

    override fun i18nName(): Map<String, String>? {
        return i18n
    }

    override fun i18nSubCat(): Map<String, String>? {
        return subcatI18n
    }

    override fun id(): String {
        return id
    }

    override fun isCommented(): Boolean {
        return super.isCommented()
    }

    override fun isDiffVoteMode(): Boolean {
        return super.isDiffVoteMode()
    }

    override fun isPersonalityTypeBlurred(): Boolean? {
        return personalityTypeBlurred
    }

    override fun isSavedByMe(): Boolean {
        return super.isSavedByMe()
    }

    override fun isVoteByMe(): Boolean {
        return super.isVoteByMe()
    }

    /**
     * getOrNull makes an empty personalities list return null instead of throwing; the first entry
     * feeds mbti and the second feeds xwx.
     */
    override fun mbti(): String? {
        return personalities.getOrNull(0)?.personality
    }

    override fun mbtiDisplay(): String {
        return super.mbtiDisplay()
    }

    override fun savedCount(): Int {
        return super.savedCount()
    }

    /**
     * Stores the value as given, null included, so isPersonalityTypeBlurred returns exactly what
     * was last set.
     */
    override fun setPersonalityTypeBlurred(value: Boolean?) {
        personalityTypeBlurred = value
    }

    override fun title(): String {
        return name
    }

    override fun topAnalysis(): Analysis? {
        return super.topAnalysis()
    }

    override fun voteCount(): Int {
        return voteCount
    }

    /**
     * With a one-item list this returns null while mbti still returns a value.
     */
    override fun xwx(): String? {
        return personalities.getOrNull(1)?.personality
    }

    override fun xwxDisplay(): String {
        return super.xwxDisplay()
    }

    override fun isPdbPage(): Boolean {
        return super.isPdbPage()
    }

    override fun propertyID(): String {
        return super.propertyID()
    }

    override fun updateSave(saved: Boolean) {
        super.updateSave(saved)
    }
}
