/*
 * Updates the bubble text, then calls continueOnboarding only when the current UI state reports
 * the next button enabled.
 */
package pdb.app.onboarding

class NameChangedWithRefresh(
    private val viewModel: OnboardingViewModel,
    private val activity: OnboardingActivity
) : (String) -> Unit {
    override fun invoke(text: String) {
        viewModel.updateBubbleText(text)
        if (viewModel.uiStateFlowView.value.nextButton.enabled) {
            viewModel.continueOnboarding(activity)
        }
    }
}
