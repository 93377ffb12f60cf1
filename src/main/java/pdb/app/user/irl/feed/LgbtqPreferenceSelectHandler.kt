/*
 * Logs a yes event when the option id is exactly "yes" and a no event for any other id, then
 * passes the option to the preference view model.
 */
package pdb.app.user.irl.feed

import pdb.app.repo.irl.Option
import unnamed.Analytics3

class LgbtqPreferenceSelectHandler(
    private val fragment: HomeFeedsFragment,
) : (Option) -> Unit {

    override fun invoke(option: Option) {
        if (option.id == "yes") {
            Analytics3.logEvent("meetLgbtqYesSelect")
        } else {
            Analytics3.logEvent("meetLgbtqNoSelect")
        }
        fragment.getPreferenceViewModel().selectLgbtqPreference(option)
    }
}
