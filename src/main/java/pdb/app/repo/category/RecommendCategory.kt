package pdb.app.repo.category

import androidx.annotation.Keep
import pdb.app.network.bean.CatIcon
import pdb.app.network.bean.Image
import pdb.app.repo.common.ColorInfo
import unnamed.AdapterItem
import unnamed.Json

@Keep
data class RecommendCategory(
    @Json("id")
    override val id: String,
    @Json("image")
    val image: Image?,
    @Json("catIcon")
    val catIcon: CatIcon?,
    @Json("name")
    override val name: String,
    @Json("type")
    val type: String,
    override val i18n: Map<String, String>? = null,
    val color: ColorInfo? = null
): AdapterItem {
    /**
     * Both URL getters return null when the icon or image is absent. i18n and color default to
     * null.
     */
    override val catIconUrl: String? get() = catIcon?.picURL
    override val imageURL: String? get() = image?.picURL
}
