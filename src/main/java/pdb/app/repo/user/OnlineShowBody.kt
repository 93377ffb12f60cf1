/*
 * Gson reads the JSON key "show" into the Boolean field shown.
 */
package pdb.app.repo.user

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class OnlineShowBody(
    @SerializedName("show") val shown: Boolean,
)
