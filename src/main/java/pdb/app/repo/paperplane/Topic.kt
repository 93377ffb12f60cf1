/*
 * Describes a paper plane's source as ID, name and type strings read from JSON.
 */
package pdb.app.repo.paperplane

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class Topic(
    @SerializedName("sourceID") val sourceID: String,
    @SerializedName("sourceName") val sourceName: String,
    @SerializedName("sourceType") val sourceType: String,
)
