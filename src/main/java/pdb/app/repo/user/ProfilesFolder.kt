package pdb.app.repo.user

import androidx.annotation.Keep
import pdb.app.network.bean.Image
import unnamed.JsonName

/**
 * Built without updateDate, the folder gets the current time in epoch milliseconds.
 */
@Keep
data class ProfilesFolder(
    @field:JsonName("cover")
    val cover: Image,
    @field:JsonName("itemCount")
    val itemCount: Int,
    @field:JsonName("updateDate")
    val updateDate: Long = System.currentTimeMillis()
)
