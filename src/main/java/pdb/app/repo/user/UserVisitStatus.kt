package pdb.app.repo.user

import androidx.annotation.Keep
import pdb.app.network.bean.Image
import com.google.gson.annotations.SerializedName as uj5

/**
 * Defaults apply only when a Kotlin caller omits read or unread; an explicit null stays null.
 */
@Keep
data class UserVisitStatus(
    @uj5("count")
    val count: Long,
    @uj5("latestVisits")
    val latestVisits: List<LatestVisit>?,
    val read: Int? = 0,
    val unread: Int? = 0,
    val latestUserImages: List<Image>?
)
