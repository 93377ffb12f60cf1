/*
 * Gson-mapped folder summary holding a cover image, an item count and an update timestamp.
 */
package pdb.app.repo.user

import androidx.annotation.Keep
import pdb.app.network.bean.Image
import com.google.gson.annotations.SerializedName

/**
 * updateDate falls back to the current epoch milliseconds only when a Kotlin caller omits it.
 */
@Keep
data class ProfilesFolder(
    @field:SerializedName("cover")
    val cover: Image,
    @field:SerializedName("itemCount")
    val itemCount: Int,
    @field:SerializedName("updateDate")
    val updateDate: Long = System.currentTimeMillis()
)
