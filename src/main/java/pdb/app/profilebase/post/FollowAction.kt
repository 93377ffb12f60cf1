/*
 * Puts the follow button into its loading state, then asks FollowRepository to follow the author
 * by id.
 */
package pdb.app.profilebase.post

import pdb.app.base.wigets.UserFollowStateView
import pdb.app.repo.user.UserItem
import unnamed.FollowRepository

suspend fun followAction(
    followStateView: UserFollowStateView,
    author: UserItem
) {
    followStateView.setLoading(true)
    val authorUserId = author.id
    FollowRepository.follow(authorUserId)
}
