/*
 * Publishes the view's measured height minus 16 dp as the adapter's shared pager height.
 */
package pdb.app.user.irl.feed

import android.view.View

import unnamed.DpConverter

class MeasureHeightRunnable(private val view: View) : Runnable {
    override fun run() {
        ProfileFeedAdapter.PagerHeightData.value =
            view.measuredHeight - DpConverter.dp(16)
    }
}
