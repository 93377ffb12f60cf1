/*
 * Logs a gender preference selection event, then forwards the chosen option to the fragment's
 * preference view model for selection.
 */
package pdb.app.user.irl.feed

import pdb.app.repo.irl.Option
import unnamed.Analytics3

class GenderPreferenceSelectHandler(
    private val fragment: HomeFeedsFragment,
) : (Option) -> Unit {

    override fun invoke(option: Option) {
        Analytics3.logEvent("meetGenderPreferenceSelect")
        fragment.getPreferenceViewModel().selectGenderPreference(option)
    }
}
