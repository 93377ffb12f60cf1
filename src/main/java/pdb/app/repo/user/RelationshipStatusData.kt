/*
 * Wrapper holding one RelationshipStatus under the property name relationshipStatus.
 */
package pdb.app.repo.user

import androidx.annotation.Keep

@Keep
data class RelationshipStatusData(
    val relationshipStatus: RelationshipStatus
)
