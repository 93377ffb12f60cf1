/*
 * Each selection sends the meetGenderPreferenceSelect event before handing the option to the
 * fragment's preference view model.
 */
package pdb.app.user.irl.feed

import pdb.app.repo.irl.Option
import unnamed.track

// Tracks and applies the selected gender preference
class GenderPreferenceSelector(private val fragment: HomeFeedsFragment) :
    (Option) -> Unit {
    override fun invoke(option: Option) {
        track("meetGenderPreferenceSelect")
        HomeFeedsFragment.getPreferenceViewModelOf(fragment).selectGender(option)
    }
}
