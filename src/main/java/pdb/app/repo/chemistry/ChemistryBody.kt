/*
 * Pairs a from Source with a target Source in one value.
 */
package pdb.app.repo.chemistry

import androidx.annotation.Keep

@Keep
data class ChemistryBody(
    val from: Source,
    val target: Source,
)
