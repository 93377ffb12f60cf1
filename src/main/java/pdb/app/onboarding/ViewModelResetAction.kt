/*
 * Callback that asks the view model to retry loading through retryLoad.
 */
package pdb.app.onboarding

class ViewModelResetAction(private val viewModel: OnboardingViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.retryLoad()
    }
}
