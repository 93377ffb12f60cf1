package unnamed

/**
 * A moderation action picked by the user: on a channel (mute, unmute, delete) or on a group's
 * moderators (remove a moderator).
 */
enum class ModAction {
    Mute,
    UnMute,
    Delete,
    RemoveMod,
}
