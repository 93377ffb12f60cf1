/*
 * Publishes the view's measured height minus 16 dp as the feed adapter's shared item height.
 */
package pdb.app.user.irl.feed

import android.view.View
import unnamed.DpConverter

class HeightUpdater(private val view: View) : Runnable {
    override fun run() {
        ProfileFeedAdapter.itemHeight().value = view.measuredHeight - DpConverter.dpToPx(16)
    }
}
