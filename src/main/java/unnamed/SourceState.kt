package unnamed

/**
 * State of the source card shown above a comment thread (the post or profile the comments belong
 * to). The card's state view shows a spinner while LOADING, the source while NORMAL, and a
 * placeholder line when the source was DELETED, is BLOCKED for this user, or FAILED to load.
 */
enum class SourceState {
    LOADING,
    NORMAL,
    DELETED,
    BLOCKED,
    FAILED;

    val isLoading: Boolean get() = this == LOADING

    /** True when the source itself cannot be shown. */
    val isUnavailable: Boolean get() = this == DELETED || this == BLOCKED || this == FAILED
}
