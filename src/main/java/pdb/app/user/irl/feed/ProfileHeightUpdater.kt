/*
 * Sets the adapter's shared profile height to the view's measured height minus 16dp.
 */
package pdb.app.user.irl.feed

import android.view.View
import unnamed.DensityUtils

class ProfileHeightUpdater(private val view: View) : Runnable {
    override fun run() {
        ProfileFeedAdapter.profileHeight.value = view.measuredHeight - DensityUtils.dp(16)
    }
}
