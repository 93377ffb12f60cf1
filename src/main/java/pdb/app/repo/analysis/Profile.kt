package pdb.app.repo.analysis

import android.content.Context

import androidx.annotation.Keep

import pdb.app.network.bean.CatIcon
import pdb.app.network.bean.Image
import pdb.app.repo.profile.ProfileItem
import pdb.app.repo.profile.SelfReportedMBTI

import unnamed.JsonName

@Keep
data class Profile(
    @JsonName("catIcon") val catIcon: CatIcon?,
    @JsonName("id") val id: String,
    @JsonName("image") val image: Image?,
    @JsonName("name") val name: String,
    @JsonName("subcatID") val subcatID: String,
    @JsonName("subcategory") val subcategory: String,
    @JsonName("propertyID") val propertyID: String? = null,
    @JsonName("categoryID") val categoryID: String? = null,
    @JsonName("voteCount") val voteCount: Int,

    val i18n: Map<String, String>? = null,
    val wikiI18n: Map<String, String>? = null,
    val subcatI18n: Map<String, String>? = null,
    private var personalityTypeBlurred: Boolean? = null,
    private val topAnalysis: Analysis? = null,

    val selfReportedMBTI: SelfReportedMBTI?,
) : ProfileItem {

    override fun coverUrl() = image?.picURL
    override fun catIconUrl() = catIcon?.picURL
    override fun id() = id
    override fun title() = name
    override fun desc(context: Context) = subcategory
    override fun xwx(): String? = null
    override fun voteCount() = voteCount
    override fun propertyID() = propertyID

    override fun topAnalysis(): Analysis? = topAnalysis
    /**
     * Null when no self-reported MBTI exists or it carries no mbti value.
     */
    override fun mbti(): String? = selfReportedMBTI?.mbti?.personality

    /**
     * Mutates a data-class constructor property, so equals and hashCode of this Profile change
     * after the call.
     */
    override fun setPersonalityTypeBlurred(value: Boolean?) {
        personalityTypeBlurred = value
    }

    /**
     * Stays null until the setter is called, since the constructor default is null.
     */
    override fun isPersonalityTypeBlurred(): Boolean? {
        return personalityTypeBlurred
    }


}
