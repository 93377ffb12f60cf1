package unnamed

import pdb.app.repo.user.UserItem

/**
 * The awards a content received: how many users gave one, the total points, and the givers.
 */
data class AwardSummaryState(
    val userCount: Int = 0,
    val total: Int = 0,
    val users: List<UserItem> = emptyList(),
)
