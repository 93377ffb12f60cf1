package pdb.app.repo.paperplane

import androidx.annotation.Keep

import unnamed.SerializedField

@Keep
data class Audio(
    @SerializedField("duration") val duration: Int,
    @SerializedField("metadata") val metadata: String,
    @SerializedField("type") val type: String,
    @SerializedField("url") val url: String
)
