/*
 * Describes one search subcategory and maps its fields onto the Displayable accessors. The label
 * list is built once and kept in a private field. The title adds altName only when altName is not
 * empty.
 */
package pdb.app.search.bean

import android.content.Context
import androidx.annotation.Keep
import pdb.app.network.bean.CatIcon
import pdb.app.network.bean.Image
import pdb.app.wording.R
import unnamed.Displayable
import com.google.gson.annotations.SerializedName

@Keep
data class TopSearchSubCat(
    val altName: String,
    val catIcon: CatIcon,
    val group: String,
    val id: String,
    /** 封面 */
    val image: Image,
    val name: String,
    /** 简介 */
    val topProfiles: String?,
    @SerializedName("profileCount")
    val profileCount: Int,
    val i18n: Map<String, String>? = null,
    val wikiI18n: Map<String, String>? = null
) : Displayable {
    override fun catIconUrl(): String = catIcon.picURL

    override fun coverUrl(): String = image.picURL

    override fun desc(): String? = topProfiles

    override fun i18(): Map<String, String>? = i18n

    override fun id(): String = id

    /**
     * This is not a constructor property, so it is left out of equals, hashCode, copy and
     * toString. It stays null until label() runs.
     */
    private var cacheLabel: List<String>? = null
    override fun label(): List<String> {
        val c = cacheLabel
        if (c != null) {
            return c
        }
        val list = ArrayList<String>()
        // Empty strings from listOf(group) are skipped.
        listOf(group).forEach {
            if (it.isNotEmpty()) {
                list.add(it)
            }
        }
        // An empty list is cached too, so later calls never rebuild it, because only null triggers
        // a rebuild.
        cacheLabel = list
        return list
    }

    override fun name(): String = name

    override fun profileCount(): Int = profileCount

    override fun showHotLabel(): Boolean = true

    /**
     * For example, an empty altName returns just name; otherwise altName is formatted through
     * x_with_brace and appended to name.
     */
    override fun title(context: Context): String {
        if (altName.isEmpty()) return name

        return "$name${context.getString(R.string.x_with_brace, altName)}"
    }
}
