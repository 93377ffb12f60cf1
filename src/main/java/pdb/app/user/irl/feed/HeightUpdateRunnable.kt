/*
 * Stores the view's measured height minus 16 dp as the shared adapter item height.
 */
package pdb.app.user.irl.feed

import android.view.View
import unnamed.dp

class HeightUpdateRunnable(private val view: View) : Runnable {
    override fun run() {
        ProfileFeedAdapter.itemHeight().value = view.measuredHeight - 16.dp()
    }
}
