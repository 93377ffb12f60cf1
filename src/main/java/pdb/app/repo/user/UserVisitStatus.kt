/*
 * Visit summary: a total count, nullable recent visits and user images, and nullable read and
 * unread counts with Kotlin defaults of 0.
 */
package pdb.app.repo.user

import androidx.annotation.Keep
import pdb.app.network.bean.Image
import com.google.gson.annotations.SerializedName

@Keep
data class UserVisitStatus(
    @SerializedName("count")
    val count: Long,
    @SerializedName("latestVisits")
    val latestVisits: List<LatestVisit>?,
    val read: Int? = 0,
    val unread: Int? = 0,
    val latestUserImages: List<Image>?
)
