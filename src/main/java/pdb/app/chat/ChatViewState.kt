package pdb.app.chat

/** Load state of a group chat screen: the screen itself, the page of the group, and its name. */
internal data class ChatViewState(
    val loadState: LoadState? = null,
    val pageState: LoadState? = null,
    val groupName: String? = null,
)

internal typealias LoadState = unnamed.LoadState
