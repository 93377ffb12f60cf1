/*
 * Pre-parses every hot reply of each feed, skipping feeds whose hot reply list is null.
 */
package unnamed

import pdb.app.repo.community.FeedData

suspend fun feedHotReplyPreparerQ(
    feeds: List<FeedData>
) {
    for (data in feeds) {
        val list = data.hotReplies
        if (list != null) {
            for (reply in list) {
                reply.preParse()
            }
        }
    }
}
