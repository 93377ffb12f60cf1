/*
 * Hides the soft keyboard using ContextHolder2's current context, then passes the configured skip
 * option to onActionClick with the activity.
 */
package pdb.app.onboarding

import unnamed.ContextHolder2
import unnamed.InputMethodHelper
import unnamed.SkipAction as SkipOption

class SkipAction(
    private val viewModel: OnboardingViewModel,
    private val activity: OnboardingActivity,
    private val skipAction: SkipOption
) : () -> Unit {
    override fun invoke() {
        InputMethodHelper.hideKeyboard(ContextHolder2.current())
        viewModel.onActionClick(activity, skipAction)
    }
}
