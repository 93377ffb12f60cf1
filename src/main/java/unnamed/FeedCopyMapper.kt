/*
 * Maps a feed to a copy with extra cleared and isPlayed set to true.
 */
package unnamed

import pdb.app.repo.community.FeedData

internal object FeedCopyMapper : (FeedData) -> FeedData {
  
  override fun invoke(feed: FeedData): FeedData {
    return feed.copy(extra = null, isPlayed = true)
  }
}
