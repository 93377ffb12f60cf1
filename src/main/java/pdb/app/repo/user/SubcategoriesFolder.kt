/*
 * Describes a folder with a cover image, item count and update time in epoch milliseconds, which
 * defaults to creation time.
 */
package pdb.app.repo.user

import androidx.annotation.Keep
import pdb.app.network.bean.Image
import com.google.gson.annotations.SerializedName

@Keep
data class SubcategoriesFolder(
    @SerializedName("cover")
    val cover: Image,
    @SerializedName("itemCount")
    val itemCount: Int,
    @SerializedName("updateDate")
    val updateDate: Long = System.currentTimeMillis()
)
