/*
 * Decides for each UserOnboarding value whether the onboarding step is needed, and only those
 * values go downstream. Otherwise, if no onboarding is showing and neither intro flag is set, the
 * activity starts onboarding directly.
 */
package pdb.app

import kotlinx.coroutines.flow.FlowCollector
import pdb.app.common.PrefKeys
import pdb.app.repo.auth.OnBoarding
import pdb.app.repo.auth.UserOnboarding
import unnamed.Analytics2

class OnboardingFilterCollector(
    private val downstream: FlowCollector<Any?>,
    private val userId: String,
    private val activity: HomeActivity,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // A null value or any type other than UserOnboarding makes this cast throw.
        val onboarding = value as UserOnboarding
        val showOnboardingStep = onboarding.needOnBoarding(userId)
        if (!showOnboardingStep && !OnBoarding.isUserOnboardingShowing()) {
            // The intro counts as shown if either the prefixed or the plain key is set
            if (!Analytics2.getBoolean(
                    PrefKeys.key("isIntroShown"),
                ) &&
                !Analytics2.getBoolean(
                    "isIntroShown",
                )
            ) {
                activity.startOnboarding(onboarding)
            }
        }
        // When needOnBoarding is false nothing is emitted, so a take(1) further down the chain
        // keeps waiting for the next value.
        if (showOnboardingStep) {
            downstream.emit(value)
        }
    }
}
