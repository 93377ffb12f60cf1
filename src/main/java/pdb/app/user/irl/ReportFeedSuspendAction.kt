/*
 * Suspending action that reports a feed item for the current user and returns the outcome of
 * checkError on the response error.
 */
package pdb.app.user.irl

import pdb.app.common.UserContext
import pdb.app.repo.user.UserId

private class ReportFeedSuspendAction(private val feed: FeedItem) {

    suspend operator fun invoke(): Boolean {
        val service = ServiceFactory.instance.apiProvider().create(ReportApi::class.java)
        // The reported item's id is sent wrapped as a UserId.
        val result = service.reportFeed(UserContext.currentUserId(), UserId(feed.item.id))
        return result.error.checkError()
    }
}
