package unnamed

import pdb.app.repo.user.UserItem

/**
 * The incoming instant-chat invite card: who invites ([user], request [id]), whether the card is
 * shown, whether a chat screen is in front (the card then hides), whether it is expanded and
 * whether its start button is busy.
 */
data class InstantRequestState(
    val id: String = "",
    val user: UserItem? = null,
    val shown: Boolean = true,
    val chatActive: Boolean = false,
    val isExpanded: Boolean = false,
    val showProgress: Boolean = false,
    val loadState: LoadState = LoadState.NONE,
)
