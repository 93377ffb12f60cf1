package unnamed

/** What a feed page asks of the screen around it: show or hide its overlay, or open profile editing. */
enum class OverlayEvent {
    SHOW,
    HIDE,
    EDIT_PROFILE,
}
