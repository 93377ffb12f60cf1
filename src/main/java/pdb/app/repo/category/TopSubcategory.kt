package pdb.app.repo.category

import androidx.annotation.Keep
import pdb.app.network.bean.CatIcon
import pdb.app.network.bean.Image
import unnamed.JsonName

@Keep
data class TopSubcategory(
    @JsonName("catIcon") val catIcon: CatIcon?,
    @JsonName("id") val id: String,
    @JsonName("image") val image: Image?,
    @JsonName("name") val name: String,
    val i18n: Map<String, String>? = null,
)
