package pdb.app.repo.paperplane

import androidx.annotation.Keep

import unnamed.SerializedField

/**
 * Single-property wrapper: equals and hashCode depend only on the wrapped plane.
 */
@Keep
data class PaperPlaneData(
    @SerializedField("paperPlane") val paperPlane: PaperPlane,
)
