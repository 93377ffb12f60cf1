/*
 * Sends meetLgbtqYesSelect when the option id is yes and meetLgbtqNoSelect for any other id, then
 * passes the option to the preference view model.
 */
package pdb.app.user.irl.feed

import pdb.app.repo.irl.Option
import unnamed.track

class LgbtqPreferenceSelector(private val fragment: HomeFeedsFragment) : (Option) -> Unit {
    override fun invoke(option: Option) {
        if (option.id == "yes") {
            track("meetLgbtqYesSelect")
        } else {
            track("meetLgbtqNoSelect")
        }
        HomeFeedsFragment.getPreferenceViewModelOf(fragment).selectLgbtq(option)
    }
}
