package pdb.app.repo.pdbpage

import androidx.annotation.Keep

import unnamed.SerializedField

/**
 * updateCheckWithAnim has no field annotation and defaults to false, yet it still counts in
 * equals.
 */
@Keep
data class PDBPageStatus(
    @SerializedField("pdbAllowVoting") val pdbAllowVoting: Boolean,
    @SerializedField("pdbCommentAccess") val pdbCommentAccess: Boolean,
    @SerializedField("pdbPageID") val pdbPageID: String,
    @SerializedField("pdbPageStatus") val pdbPageStatus: Boolean,
    @SerializedField("pdbPublicAccess") val pdbPublicAccess: Boolean,
    val updateCheckWithAnim: Boolean = false,
)
