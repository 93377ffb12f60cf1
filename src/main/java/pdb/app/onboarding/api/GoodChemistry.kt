/*
 * Pairs a compatibility relation with a personality; the traits and profiles lists may be null.
 */
package pdb.app.onboarding.api

import androidx.annotation.Keep
import pdb.app.repo.Personality
import pdb.app.repo.profile.Profile

@Keep
data class GoodChemistry(
    val compatibilityRelation: CompatibilityRelation,
    val personality: Personality,
    val traits: List<String>?,
    val profiles: List<Profile>?,
)
