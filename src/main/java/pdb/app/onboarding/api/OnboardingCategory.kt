/*
 * Describes one selectable onboarding category by its id, display name and emoji.
 */
package pdb.app.onboarding.api

import androidx.annotation.Keep

@Keep
data class OnboardingCategory(
    val emoji: String,
    val id: String,
    val name: String
)
