/*
 * Callback that forwards each tapped subcategory to the view model's toggleSubcategory.
 */
package pdb.app.onboarding

import pdb.app.repo.profile.Subcategory

class SubcategorySelectedHandler(private val viewModel: OnboardingViewModel) :
    (Subcategory) -> Unit {
    override fun invoke(subcategory: Subcategory) {
        viewModel.toggleSubcategory(subcategory)
    }
}
