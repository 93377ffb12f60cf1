package unnamed

/** Header of a group chat: its name, the member and online count, and whether the user is banned. */
data class ChannelHeaderState(
    val subtitle: String? = null,
    val title: String? = null,
    val isBannedFromGroup: Boolean? = null,
)
