/*
 * Gson-mapped behaviour text and count, which Activity exposes through countDesc and countInfo.
 */
package pdb.app.repo.user

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ActivityInfo(
    @SerializedName("behaviour") val behaviour: String,
    @SerializedName("count") val count: Int
)
