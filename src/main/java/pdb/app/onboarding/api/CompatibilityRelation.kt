/*
 * Compatibility data: a chemistry value, a level, a link, a shown flag and a type.
 */
package pdb.app.onboarding.api

import androidx.annotation.Keep

@Keep
data class CompatibilityRelation(
    val chemistryValue: Double,
    val level: Int,
    val link: String,
    val shown: Boolean,
    val type: String,
)
