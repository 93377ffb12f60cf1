/*
 * Callback that clears the bubble error through the view model's clearBubbleError.
 */
package pdb.app.onboarding

class ViewModelRefreshAction(private val viewModel: OnboardingViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.clearBubbleError()
    }
}
