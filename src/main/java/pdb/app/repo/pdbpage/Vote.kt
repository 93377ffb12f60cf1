/*
 * Records one vote from JSON, with the time it was cast and the personality chosen.
 */
package pdb.app.repo.pdbpage

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class Vote(
    @SerializedName("createDate") val createDate: Long,
    @SerializedName("personality") val personality: String
)
