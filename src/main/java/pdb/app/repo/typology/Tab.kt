/*
 * A tab pairing a title with a type string.
 */
package pdb.app.repo.typology

import androidx.annotation.Keep

@Keep
data class Tab(
    val title: String,
    val type: String
)
