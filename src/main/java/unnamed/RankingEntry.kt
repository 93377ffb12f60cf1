package unnamed

import pdb.app.repo.user.UserInfo
import pdb.app.repo.user.UserItem

/**
 * One row of an award ranking: a user and the award points they gave, with the award they gave
 * most. The current user's own row is made from their user info.
 */
class RankingEntry(
    author: UserItem,
    val points: Int,
    val awardSrc: String = "",
    val awardName: String? = null,
    val defaultText: String? = null,
    val prefixText: String? = null,
    val diffText: String? = null,
    val styledDiffText: String? = null,
) {
    val user: UserItem = author

    constructor(info: UserInfo) : this(author = info, points = info.awardPointsCount ?: 0)
}
