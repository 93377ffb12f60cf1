/*
 * Same mapping as FeedCopyMapper: clears extra and marks the copy as played.
 */
package unnamed

import pdb.app.repo.community.FeedData

internal object FeedCopyMapperAlt : (FeedData) -> FeedData {
  
  override fun invoke(feed: FeedData): FeedData {
    return feed.copy(extra = null, isPlayed = true)
  }
}
