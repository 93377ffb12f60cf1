/*
 * Holds a single Address; @Keep protects it from shrinking and renaming.
 */
package pdb.app.repo.geo

import androidx.annotation.Keep

@Keep
data class Properties(
    val address: Address
)
