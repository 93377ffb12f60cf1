package unnamed

import pdb.app.repo.user.UserItem

/**
 * The award banner of a post or analysis: its award points, its supporters (the first few are
 * shown) and how many there are, and which kind of content it belongs to.
 */
data class AwardState(
    val points: Int = 0,
    val supporters: List<UserItem> = emptyList(),
    val supporterCount: Int = 0,
    val type: GroupType? = null,
)
