/*
 * Callback that asks the view model to run checkOfferOnboarding with the given lifecycle owner.
 */
package pdb.app.onboarding

import androidx.lifecycle.LifecycleOwner

class LifecycleBindAction(
    private val viewModel: OnboardingViewModel,
    private val lifecycleOwner: LifecycleOwner
) : () -> Unit {
    override fun invoke() {
        viewModel.checkOfferOnboarding(lifecycleOwner)
    }
}
