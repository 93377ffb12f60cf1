/*
 * Passes the chosen own gender as setGenderClick's first argument, with null second, then logs an
 * analytics event.
 */
package pdb.app.onboarding

import unnamed.Analytics3

class GenderSelectedTracker(private val viewModel: OnboardingViewModel) : (String) -> Unit {
    override fun invoke(gender: String) {
        viewModel.setGenderClick(gender, null)
        Analytics3.logEvent("onboardingMyGenderSelect_v3")
    }
}
