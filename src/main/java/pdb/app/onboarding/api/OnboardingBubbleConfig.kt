/*
 * Holds bubble-step settings; omitted constructor arguments default to allowing a skip, a length
 * limit of 100 and no success page.
 */
package pdb.app.onboarding.api

import androidx.annotation.Keep

@Keep
data class OnboardingBubbleConfig(
    val allowSkip: Boolean = true,
    val maxMessageLength: Int = 100,
    val placeholder: String = "drop your top 5 artists and bands",
    val successPage: BubbleSuccessPage? = null
)
