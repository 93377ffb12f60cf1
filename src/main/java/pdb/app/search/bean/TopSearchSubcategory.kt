/*
 * Holds one subcategory record and presents it through the Displayable interface, mapping its
 * fields onto the title, images, description, label and count that interface asks for.
 */
package pdb.app.search.bean

import android.content.Context
import androidx.annotation.Keep
import pdb.app.network.bean.CatIcon
import pdb.app.network.bean.Image
import pdb.app.wording.R
import unnamed.Displayable

/**
 * Keep stops code shrinking from removing or renaming this class and its members.
 */
@Keep
data class TopSearchSubcategory(
    val altName: String,
    val catIcon: CatIcon?,
    val group: String,
    val id: String,
    val image: Image?,
    val name: String,
    val topProfiles: String,
    val profileCount: Int?,
    val i18n: Map<String, String>? = null,
    val wikiI18n: Map<String, String>? = null,
) : Displayable {
    /**
     * An empty altName gives the name alone; otherwise altName is formatted through a string
     * resource and appended to the name.
     */
    override fun title(context: Context) =
        if (altName.isEmpty()) name
        else name + context.getString(R.string.x_with_brace, altName)

    override fun catIconUrl() = catIcon?.picURL
    override fun coverUrl() = image?.picURL

    override fun desc() = topProfiles

    override fun i18() = i18n
    override fun id() = id
    /**
     * An empty group yields null rather than a one-element list holding an empty string.
     */
    override fun label(): List<String>? = if (group.isEmpty()) {
        null
    } else {
        listOf(group)
    }

    override fun name() = name
    /**
     * A missing profileCount is reported as 0.
     */
    override fun profileCount() = profileCount ?: 0
    override fun showHotLabel() = false
}
