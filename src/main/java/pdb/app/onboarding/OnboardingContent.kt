/*
 * Composable entry point that reads the activity's view model and passes it, with the activity
 * lifecycle, to the activity's screen.
 */
package pdb.app.onboarding

import androidx.compose.runtime.Composable

@Suppress("UnusedPrivateMember")
internal class OnboardingContent(
    private val activity: OnboardingActivity
) {
    @Composable
    operator fun invoke() {
        val viewModel = activity.viewModel

        activity.RenderScreen(viewModel, activity.lifecycle)
    }
}
