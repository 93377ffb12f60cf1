/*
 * Callback that calls the view model's skipStep each time it runs.
 */
package pdb.app.onboarding

class ViewModelLoadAction(private val viewModel: OnboardingViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.skipStep()
    }
}
