/*
 * Carries a PDB page's status, voting, comment and public-access flags from JSON.
 * updateCheckWithAnim has no SerializedName and is false unless code that builds a status sets it.
 */
package pdb.app.repo.pdbpage

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class PDBPageStatus(
    @SerializedName("pdbAllowVoting") val pdbAllowVoting: Boolean,
    @SerializedName("pdbCommentAccess") val pdbCommentAccess: Boolean,
    @SerializedName("pdbPageID") val pdbPageID: String,
    @SerializedName("pdbPageStatus") val pdbPageStatus: Boolean,
    @SerializedName("pdbPublicAccess") val pdbPublicAccess: Boolean,
    val updateCheckWithAnim: Boolean = false,
)
