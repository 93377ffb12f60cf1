/*
 * Rebinds a changed feed only while the detail view exists and is visible; otherwise the update is
 * dropped and not kept for later.
 */
package pdb.app.user.irl.feed

import android.view.View

import pdb.app.repo.irl.IRLFeed

internal class FeedChangedHandler(private val perf: FeedsPagerFragmentPerf) : (IRLFeed) -> Unit {
    override fun invoke(onChanged: IRLFeed) {
        val view = perf.getDetailView()
        if (view != null && view.getVisibility() == View.VISIBLE) {
            perf.bindFeed(onChanged)
        }
    }
}
