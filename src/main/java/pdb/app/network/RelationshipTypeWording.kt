/*
 * Pairs a relationship type id with the string displayed for it.
 */
package pdb.app.network

import androidx.annotation.Keep

@Keep
data class RelationshipTypeWording(
    val id: Int,
    val display: String,
)
