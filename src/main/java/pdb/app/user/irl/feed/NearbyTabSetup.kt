/*
 * Rebuilds the tab strip as an optional nearby tab followed by a worldwide tab. It then colors the
 * indicator, selects the last tab and sets the fragment's position to the meet tab. When nearby is
 * used and location data is ready, nearby users load right away.
 */
package pdb.app.user.irl.feed

import kotlin.math.max
import pdb.app.base.ui.selectTabIfChanged
import pdb.app.user.R
import pdb.app.wording.R.string
import unnamed.getColorCompat

class NearbyTabSetup(private val fragment: HomeFeedsFragment) {
    suspend operator fun invoke(useNearbyTab: Boolean) {
        // Clearing first keeps repeated calls from stacking duplicate tabs.
        fragment.binding.tabLayout.removeAllTabs()
        if (useNearbyTab) {
            fragment.binding.tabLayout.newTab().also {
                it.id = R.id.tabNearby
                it.text = fragment.getString(string.irl_tab_nearby)
                fragment.binding.tabLayout.addTab(it)
            }
            // A null location value counts as not ready, so no load starts.
            val locationReady = fragment.getLocationLiveData().value == true
            if (locationReady) {
                fragment.nearbyViewModel.loadUsers(true)
            }
        }
        fragment.binding.tabLayout.newTab().also {
            it.id = R.id.tabMeet
            it.text = fragment.getString(string.irl_tab_worldwide)
            fragment.binding.tabLayout.addTab(it)
        }
        // With only the worldwide tab, the indicator uses the window background color rather than
        // pbdgreen_04.
        fragment.binding.tabLayout.setSelectedTabIndicatorColor(
            if (fragment.binding.tabLayout.tabCount > 1) {
                getColorCompat(
                    fragment.requireContext(),
                    pdb.app.base.R.color.pbdgreen_04,
                )
            } else {
                getColorCompat(fragment.requireContext(), pdb.app.base.R.color.window_bg)
            },
        )
        fragment.binding.tabLayout.invalidate()

        // The index is tabCount minus one, which points at the worldwide tab: 1 with nearby, 0
        // without; max guards against a negative index.
        selectTabIfChanged(
            fragment.binding.tabLayout,
            max(fragment.binding.tabLayout.tabCount - 1, 0),
        )
        // The position is set to the meet tab whichever set of tabs was built.
        fragment.setCurrentPosition(R.id.tabMeet)
    }
}
