/*
 * Holds one profile decoded from JSON, with field names fixed by the SerializedName keys, and
 * exposes it through ProfileItem so callers can read cover, title, votes and MBTI without knowing
 * this type. The only mutable state is the blurred flag, written and read through the paired
 * overrides.
 */
package pdb.app.repo.analysis

import android.content.Context

import androidx.annotation.Keep

import pdb.app.network.bean.CatIcon
import pdb.app.network.bean.Image
import pdb.app.repo.profile.ProfileItem
import pdb.app.repo.profile.SelfReportedMBTI

import com.google.gson.annotations.SerializedName

/**
 * Keep stops shrinking from removing or renaming these fields, which reflective JSON decoding
 * needs.
 */
@Keep
data class Profile(
    @SerializedName("catIcon") val catIcon: CatIcon?,
    @SerializedName("id") val id: String,
    @SerializedName("image") val image: Image?,
    @SerializedName("name") val name: String,
    @SerializedName("subcatID") val subcatID: String,
    @SerializedName("subcategory") val subcategory: String,
    @SerializedName("propertyID") val propertyID: String? = null,
    @SerializedName("categoryID") val categoryID: String? = null,
    @SerializedName("voteCount") val voteCount: Int,

    val i18n: Map<String, String>? = null,
    val wikiI18n: Map<String, String>? = null,
    val subcatI18n: Map<String, String>? = null,
    private var personalityTypeBlurred: Boolean? = null,
    private val topAnalysis: Analysis? = null,

    val selfReportedMBTI: SelfReportedMBTI?,
) : ProfileItem {

    /**
     * Null when no image was sent.
     */
    override fun coverUrl() = image?.picURL
    override fun catIconUrl() = catIcon?.picURL
    override fun id() = id
    override fun title() = name
    /**
     * Ignores context and returns the raw subcategory, not a value from subcatI18n.
     */
    override fun desc(context: Context) = subcategory
    /**
     * Always null for this type.
     */
    override fun xwx(): String? = null
    override fun voteCount() = voteCount
    override fun propertyID() = propertyID

    override fun topAnalysis(): Analysis? = topAnalysis
    /**
     * Null if selfReportedMBTI, its mbti or its personality is missing.
     */
    override fun mbti(): String? = selfReportedMBTI?.mbti?.personality

    /**
     * Null is stored as given, so the flag can be cleared as well as set.
     */
    override fun setPersonalityTypeBlurred(value: Boolean?) {
        personalityTypeBlurred = value
    }

    override fun isPersonalityTypeBlurred(): Boolean? {
        return personalityTypeBlurred
    }


}
