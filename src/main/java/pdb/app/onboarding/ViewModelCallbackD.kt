/*
 * Callback that advances the intro through the view model's onIntroNext.
 */
package pdb.app.onboarding

class ViewModelCallbackD(private val viewModel: OnboardingViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.onIntroNext()
    }
}
