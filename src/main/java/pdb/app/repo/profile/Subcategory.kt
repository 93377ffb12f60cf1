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
import unnamed.JsonField
import unnamed.CollectionHelper

@Keep
data class Subcategory(
    @JsonField("altName")
    val altName: String,
    @JsonField("beenSavedByMe")
    val beenSavedByMe: Boolean,
    @JsonField("catIcon")
    val catIcon: CatIcon?,
    @JsonField("group")
    val group: String,
    @JsonField("id")
    val id: String,
    @JsonField("image")
    val image: Image?,
    @JsonField("name")
    val name: String,
    @JsonField("topProfiles")
    val topProfiles: String?,
    @JsonField("profileCount")
    val profileCount: Int,
    @JsonField("savedCount")
    val savedCount: Int,
    @JsonField("wiki")
    val wiki: String,
    @JsonField("credit")
    val credit: CreditSummary?,
    @JsonField("propertyID")
    val propertyID: String? = null,
    @JsonField("categoryID")
    val categoryID: String? = null,
    @JsonField("category")
    val category: RecommendCategory?,
    val bubble: HappyBubble?,
    val i18n: Map<String, String>? = null,
    val wikiI18n: Map<String, String>? = null,
) : Displayable {
    /**
     * Declared in the body, so equals, hashCode, toString and copy ignore it; each copy recomputes
     * its labels.
     */
    private var cacheLabel: List<String>? = null

    override fun showHotLabel() = false
    override fun name() = name
    override fun desc() = altName
    override fun id() = id
    override fun coverUrl() = image?.picURL
    override fun catIconUrl() = catIcon?.picURL
    /**
     * Splits group once, drops empty pieces and caches the list; group is a val, so the cache
     * never goes stale.
     */
    override fun label() = cacheLabel ?: CollectionHelper.toIterable(group).filter { it.isNotEmpty() }
        .also { cacheLabel = it }
    override fun i18() = i18n
    override fun profileCount() = profileCount

    /**
     * An empty altName yields the bare name; otherwise altName is appended through the
     * x_with_brace string.
     */
    override fun title(context: Context) = if (altName.isEmpty()) {
        name
    } else {
        name + context.getString(R.string.x_with_brace, altName)
    }
}
