/*
 * Wrapper holding one RelationshipType under the property name relationshipType.
 */
package pdb.app.repo.user

import androidx.annotation.Keep

@Keep
data class RelationshipTypeData(
    val relationshipType: RelationshipType
)
