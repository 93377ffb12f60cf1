/*
 * Combines RelationInfo for both sides with an integer chemistry value and three text fields.
 */
package pdb.app.repo.chemistry

import androidx.annotation.Keep

@Keep
data class ChemistryRelation(
    val from: RelationInfo,
    val target: RelationInfo,
    val chemistryValue: Int,
    val sharedValue: String,
    val relation: String,
    val communication: String,
)
