/*
 * Runnable that hands the view's measured height, read when it runs, to the story binder.
 */
package pdb.app.user.irl.feed

import android.view.View

class StoryHeightUpdaterAlt(private val view: View, private val perf: FeedsPagerFragmentPerf) : Runnable {
    override fun run() {
        perf.storyFeedBinder.updateHeight(view.getMeasuredHeight())
    }
}
