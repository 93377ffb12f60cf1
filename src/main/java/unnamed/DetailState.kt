package unnamed

import pdb.app.repo.user.UserItem

/**
 * The user an interest detail card shows, and which users are liked or have a chat starting.
 */
data class DetailState(
    val user: UserItem?,
    val likedIds: Set<String?> = emptySet(),
    val loadingIds: Set<String?> = emptySet(),
)
