/*
 * Forwards each edited text value to the view model's updateBubbleText.
 */
package pdb.app.onboarding

class NameChangedHandler(private val viewModel: OnboardingViewModel) : (String) -> Unit {
    override fun invoke(text: String) {
        viewModel.updateBubbleText(text)
    }
}
