package pdb.app.repo.pdbpage

import androidx.annotation.Keep

import unnamed.SerializedField

/**
 * createDate feeds PDBPageVoteRecord.timestamp; personality becomes its single vote.
 */
@Keep
data class Vote(
    @SerializedField("createDate") val createDate: Long,
    @SerializedField("personality") val personality: String
)
