/*
 * Wraps an ordered list of Pages entries as one onboarding configuration.
 */
package pdb.app.onboarding.api

import androidx.annotation.Keep

@Keep
data class OnboardingConfigs(
    val pages: List<Pages>
)
