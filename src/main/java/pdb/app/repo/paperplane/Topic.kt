package pdb.app.repo.paperplane

import androidx.annotation.Keep

import unnamed.SerializedField

@Keep
data class Topic(
    @SerializedField("sourceID") val sourceID: String,
    @SerializedField("sourceName") val sourceName: String,
    @SerializedField("sourceType") val sourceType: String,
)
