/*
 * Wraps an ActivityResult read from the data key, plus an error that defaults to a new Error().
 */
package pdb.app.repo.user

import androidx.annotation.Keep
import pdb.app.network.bean.Error
import com.google.gson.annotations.SerializedName

@Keep
data class UserActivityResult(
    @SerializedName("data")
    val result: ActivityResult,
    @SerializedName("error")
    val error: Error = Error()
)
