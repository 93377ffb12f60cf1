/*
 * Same shape as GoodChemistry: a compatibility relation and a personality, plus nullable traits
 * and profiles.
 */
package pdb.app.onboarding.api

import androidx.annotation.Keep
import pdb.app.repo.Personality
import pdb.app.repo.profile.Profile

@Keep
data class MostCompatible(
    val compatibilityRelation: CompatibilityRelation,
    val personality: Personality,
    val traits: List<String>?,
    val profiles: List<Profile>?,
)
