package unnamed

import pdb.app.repo.user.UserItem

/**
 * The incoming instant-chat invite card: who invites ([user], request [id]), whether the card is
 * shown, whether a chat screen is in front (the card then hides) and whether it is expanded.
 */
data class InstantRequestState(
    val id: String = "",
    val user: UserItem? = null,
    val shown: Boolean = true,
    val chatActive: Boolean = false,
    val isExpanded: Boolean = false,
)
