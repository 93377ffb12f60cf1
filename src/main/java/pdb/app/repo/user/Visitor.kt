package pdb.app.repo.user

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as uj5

/**
 * mbtiWithRelation is mutable and part of equals/hashCode, so changing it alters equality.
 */
@Keep
data class Visitor(
    @uj5("user")
    val user: User,
    @uj5("times")
    val visitTimes: Long?,
    @uj5("visitDate")
    val visitDate: Long?,
    var mbtiWithRelation: String? = null,
    val isPro: Boolean = false,
    val isDate: Boolean = false
)
