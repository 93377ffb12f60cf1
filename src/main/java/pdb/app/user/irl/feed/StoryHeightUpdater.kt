/*
 * Runnable that pushes the view's current measured height to storyFeedBinder.updateHeight when
 * run.
 */
package pdb.app.user.irl.feed

import android.view.View

class StoryHeightUpdater(private val view: View, private val perf: FeedsPagerFragmentPerf) : Runnable {
    override fun run() {
        perf.storyFeedBinder.updateHeight(view.getMeasuredHeight())
    }
}
