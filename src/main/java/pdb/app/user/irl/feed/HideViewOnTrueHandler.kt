/*
 * Hides the overlay view with GONE when given true; false, or a missing overlay, leaves visibility
 * unchanged.
 */
package pdb.app.user.irl.feed

import android.view.View

internal class HideViewOnTrueHandler(private val perf: FeedsPagerFragmentPerf) : (Boolean) -> Unit {
    override fun invoke(hide: Boolean) {
        if (hide) {
            val view = perf.getOverlayView()
            if (view != null) {
                view.setVisibility(View.GONE)
            }
        }
    }
}
