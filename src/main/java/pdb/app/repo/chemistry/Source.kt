/*
 * Identifies an item by two strings: a source and a sourceID.
 */
package pdb.app.repo.chemistry

import androidx.annotation.Keep

@Keep
data class Source(
    val source: String,
    val sourceID: String,
)
