package pdb.app.repo.user

import androidx.annotation.Keep
import pdb.app.network.bean.Image
import unnamed.Json

/**
 * updateDate falls back to the current time in epoch milliseconds when not passed.
 */
@Keep
data class SubcategoriesFolder(
    @Json("cover")
    val cover: Image,
    @Json("itemCount")
    val itemCount: Int,
    @Json("updateDate")
    val updateDate: Long = System.currentTimeMillis()
)
