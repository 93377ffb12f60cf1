/*
 * UI state holding the onboarding bubble config and an optional error text.
 */
package unnamed

import pdb.app.onboarding.api.OnboardingBubbleConfig

data class BubbleMessageState(
    val config: OnboardingBubbleConfig,
    val errorMessage: String? = null,
) : UiState
