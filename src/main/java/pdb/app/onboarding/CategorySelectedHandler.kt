/*
 * Callback that forwards each tapped onboarding category to the view model's toggleCategory.
 */
package pdb.app.onboarding

import pdb.app.onboarding.api.OnboardingCategory

class CategorySelectedHandler(private val viewModel: OnboardingViewModel) :
    (OnboardingCategory) -> Unit {
    override fun invoke(category: OnboardingCategory) {
        viewModel.toggleCategory(category)
    }
}
