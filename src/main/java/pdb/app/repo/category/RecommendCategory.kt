/*
 * A recommended category, read by Gson and exposed through AdapterItem, with its id, name, i18n
 * map and two derived image URLs.
 */
package pdb.app.repo.category

import androidx.annotation.Keep
import pdb.app.network.bean.CatIcon
import pdb.app.network.bean.Image
import pdb.app.repo.common.ColorInfo
import unnamed.AdapterItem
import com.google.gson.annotations.SerializedName

@Keep
data class RecommendCategory(
    @SerializedName("id")
    override val id: String,
    @SerializedName("image")
    val image: Image?,
    @SerializedName("catIcon")
    val catIcon: CatIcon?,
    @SerializedName("name")
    override val name: String,
    @SerializedName("type")
    val type: String,
    override val i18n: Map<String, String>? = null,
    val color: ColorInfo? = null
): AdapterItem {
    /**
     * The URL is null when the icon object is absent.
     */
    override val catIconUrl: String? get() = catIcon?.picURL
    /**
     * The URL is null when the image object is absent.
     */
    override val imageURL: String? get() = image?.picURL
}
