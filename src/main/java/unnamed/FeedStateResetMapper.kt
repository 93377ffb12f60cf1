/*
 * Maps a feed item to a copy with isReset set to true.
 */
package unnamed

import pdb.app.repo.community.FeedData

object FeedStateResetMapper : (FeedData) -> FeedData by { it.copy(isReset = true) }
