/*
 * Holds one subcategory as Gson reads it, with an optional icon, image and per-locale name map,
 * while id and name are non-nullable.
 */
package pdb.app.repo.category

import androidx.annotation.Keep
import pdb.app.network.bean.CatIcon
import pdb.app.network.bean.Image
import com.google.gson.annotations.SerializedName

@Keep
data class TopSubcategory(
    @SerializedName("catIcon") val catIcon: CatIcon?,
    @SerializedName("id") val id: String,
    @SerializedName("image") val image: Image?,
    @SerializedName("name") val name: String,
    val i18n: Map<String, String>? = null,
)
