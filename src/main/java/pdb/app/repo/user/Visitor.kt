/*
 * One visitor: the user, an optional visit count (JSON key "times") and date, a mutable
 * mbtiWithRelation string, and two flags.
 */
package pdb.app.repo.user

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class Visitor(
    @SerializedName("user")
    val user: User,
    @SerializedName("times")
    val visitTimes: Long?,
    @SerializedName("visitDate")
    val visitDate: Long?,
    var mbtiWithRelation: String? = null,
    val isPro: Boolean = false,
    val isDate: Boolean = false
)
