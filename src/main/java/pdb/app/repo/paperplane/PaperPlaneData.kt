/*
 * Wraps one PaperPlane that sits under the JSON key paperPlane.
 */
package pdb.app.repo.paperplane

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class PaperPlaneData(
    @SerializedName("paperPlane") val paperPlane: PaperPlane,
)
