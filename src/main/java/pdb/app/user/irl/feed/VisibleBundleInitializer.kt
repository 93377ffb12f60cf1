/*
 * Puts a visible flag into the bundle that is true only past the first item: selected index 0
 * gives false, and 1 gives true.
 */
package pdb.app.user.irl.feed

import android.os.Bundle

internal class VisibleBundleInitializer(private val perf: FeedsPagerFragmentPerf) : (Bundle) -> Unit {
    override fun invoke(shareEvent: Bundle) {
        shareEvent.putBoolean("visible", perf.getHomeViewModel().getSelectedIndex() > 0)
    }
}
