/*
 * Groups visit, unread-visit and friend counts, and visitCovers defaults to an empty list.
 */
package unnamed

data class UserCountInfoState(
    val visitCount: Long,
    val visitUnread: Int,
    val visitCovers: List<String> = emptyList(),
    val friendCount: Int,
)
