/*
 * Holds an optional user item and two id sets, each empty by default.
 */
package unnamed

import pdb.app.repo.user.UserItem

data class InterestUserState(
    val userItem: UserItem?,
    val likedUserIds: Set<String> = emptySet(),
    val startingChatIds: Set<String> = emptySet()
)
