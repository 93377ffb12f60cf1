/*
 * Gson model where found flags a hit and result holds the optional match.
 */
package pdb.app.repo.common

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class ResourceData(
    @SerializedName("found")
    val found: Boolean,
    @SerializedName("result")
    val result: Result?
)
