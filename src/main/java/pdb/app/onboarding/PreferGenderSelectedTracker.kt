/*
 * Passes the preferred gender as setGenderClick's second argument, with null first, then logs an
 * analytics event.
 */
package pdb.app.onboarding

import unnamed.Analytics3

class PreferGenderSelectedTracker(private val viewModel: OnboardingViewModel) : (String) -> Unit {
    override fun invoke(gender: String) {
        viewModel.setGenderClick(null, gender)
        Analytics3.logEvent("onboardingPreferGenderSelect_v3")
    }
}
