/*
 * Holds one audio attachment parsed from JSON, each field bound to its key by SerializedName.
 */
package pdb.app.repo.paperplane

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class Audio(
    @SerializedName("duration") val duration: Int,
    @SerializedName("metadata") val metadata: String,
    @SerializedName("type") val type: String,
    @SerializedName("url") val url: String
)
