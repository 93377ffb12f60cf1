/*
 * Callback that forwards each tapped option to the view model's toggleExperienceOption.
 */
package pdb.app.onboarding

import unnamed.OnboardingOption

class SelectionHandler(private val viewModel: OnboardingViewModel) : (OnboardingOption) -> Unit {
    override fun invoke(option: OnboardingOption) {
        viewModel.toggleExperienceOption(option)
    }
}
