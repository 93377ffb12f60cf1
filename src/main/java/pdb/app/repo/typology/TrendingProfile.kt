/*
 * Holds one trending profile parsed from JSON and adapts it to ProfileItem for display. Most
 * getters return a field as it is, mbti reads the type nested inside selfReportedMBTI, and xwx
 * always returns null. The blur flag is the only field that can change after construction.
 */
package pdb.app.repo.typology

import android.content.Context

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

import pdb.app.network.bean.CatIcon
import pdb.app.network.bean.Image
import pdb.app.repo.analysis.Analysis
import pdb.app.repo.profile.ProfileItem
import pdb.app.repo.profile.SelfReportedMBTI

@Keep
data class TrendingProfile(
    @SerializedName("catIcon") val catIcon: CatIcon?,
    @SerializedName("id") val id: String,
    @SerializedName("image") val image: Image?,
    @SerializedName("name") val name: String,
    @SerializedName("subcatID") val subcatID: String,
    @SerializedName("subcategory") val subcategory: String,
    @SerializedName("voteCount") val voteCount: Int,
    private var personalityTypeBlurred: Boolean? = null,
    private val topAnalysis: Analysis? = null,
    val selfReportedMBTI: SelfReportedMBTI?
) : ProfileItem {
    override fun coverUrl(): String? {
        return image?.picURL
    }

    /**
     * Ignores context and returns the raw subcategory text.
     */
    override fun desc(context: Context): String {
        return subcategory
    }

    /**
     * Changes the instance in place; since the flag is a constructor var, it is part of equals and
     * hashCode, so setting it changes equality.
     */
    override fun setPersonalityTypeBlurred(personalityTypeBlurred: Boolean?) {
        this.personalityTypeBlurred = personalityTypeBlurred
    }

    override fun isPersonalityTypeBlurred(): Boolean? {
        return personalityTypeBlurred
    }

    override fun topAnalysis(): Analysis? {
        return topAnalysis
    }

    override fun title(): String {
        return name
    }

    /**
     * Null when selfReportedMBTI or its mbti is null.
     */
    override fun mbti(): String? {
        return selfReportedMBTI?.mbti?.personality
    }

    override fun xwx(): String? {
        return null
    }

    override fun id(): String {
        return id
    }

    override fun voteCount(): Int {
        return voteCount
    }

    override fun catIconUrl(): String? {
        return catIcon?.picURL
    }
}
