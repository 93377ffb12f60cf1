/*
 * Bundles personality intro text, chemistry and compatibility entries and profiles; of these, only
 * traits may be null, and step defaults to zero.
 */
package pdb.app.onboarding.api

import androidx.annotation.Keep
import androidx.compose.runtime.Stable
import pdb.app.repo.profile.Profile

@Keep
@Stable
data class PersonalityIntroData(
    val description: String,
    val goodChemistry: List<GoodChemistry>,
    val mostCompatibles: List<MostCompatible>,
    val profiles: List<Profile>,
    val title: String,
    val traits: List<String>?,
    val step: Int = 0
)
