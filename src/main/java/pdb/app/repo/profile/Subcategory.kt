/*
 * Holds one subcategory as parsed by Gson and shows it as a Displayable item. The overrides read
 * its fields directly; the cover and icon URLs are null when their image objects are missing.
 * Fields without @SerializedName use their own names as JSON keys.
 */
package pdb.app.repo.profile

import android.content.Context
import androidx.annotation.Keep
import pdb.app.network.bean.CatIcon
import pdb.app.network.bean.Image
import pdb.app.repo.category.RecommendCategory
import pdb.app.repo.common.CreditSummary
import pdb.app.repo.common.HappyBubble
import pdb.app.wording.R
import unnamed.Displayable
import com.google.gson.annotations.SerializedName
import unnamed.CollectionHelper

@Keep
data class Subcategory(
    @SerializedName("altName")
    val altName: String,
    @SerializedName("beenSavedByMe")
    val beenSavedByMe: Boolean,
    @SerializedName("catIcon")
    val catIcon: CatIcon?,
    @SerializedName("group")
    val group: String,
    @SerializedName("id")
    val id: String,
    @SerializedName("image")
    val image: Image?,
    @SerializedName("name")
    val name: String,
    @SerializedName("topProfiles")
    val topProfiles: String?,
    @SerializedName("profileCount")
    val profileCount: Int,
    @SerializedName("savedCount")
    val savedCount: Int,
    @SerializedName("wiki")
    val wiki: String,
    @SerializedName("credit")
    val credit: CreditSummary?,
    @SerializedName("propertyID")
    val propertyID: String? = null,
    @SerializedName("categoryID")
    val categoryID: String? = null,
    @SerializedName("category")
    val category: RecommendCategory?,
    val bubble: HappyBubble?,
    val i18n: Map<String, String>? = null,
    val wikiI18n: Map<String, String>? = null,
) : Displayable {
    /**
     * This is declared in the class body, so equals, hashCode and copy ignore it, and a copied
     * instance starts with no cached labels.
     */
    private var cacheLabel: List<String>? = null

    override fun showHotLabel() = false
    override fun name() = name
    override fun desc() = altName
    override fun id() = id
    override fun coverUrl() = image?.picURL
    override fun catIconUrl() = catIcon?.picURL
    /**
     * The first call splits group through CollectionHelper, drops empty entries and stores the
     * result. Later calls return that stored list, even when it is empty, because only null
     * triggers the work again.
     */
    override fun label() = cacheLabel ?: CollectionHelper.toIterable(group).filter { it.isNotEmpty() }
        .also { cacheLabel = it }
    override fun i18() = i18n
    override fun profileCount() = profileCount

    /**
     * With altName empty the title is just name; otherwise altName is formatted through the
     * x_with_brace string and appended to name.
     */
    override fun title(context: Context) = if (altName.isEmpty()) {
        name
    } else {
        name + context.getString(R.string.x_with_brace, altName)
    }
}
