/*
 * Reports whether the model's profile feeds already hold a feed with this feed's id; an empty list
 * gives false.
 */
package pdb.app.user.irl

import unnamed.ProfileFeed

class IsProfileFeedPresent(
  private val model: HomeFeedsViewModel,
  private val profileFeed: ProfileFeed,
) {
  suspend operator fun invoke(): Boolean = model.profileFeeds.any { target ->
    target.id == profileFeed.id
  }
}
