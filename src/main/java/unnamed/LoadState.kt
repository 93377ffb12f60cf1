package unnamed

/**
 * Load state of a page or a list: REQUEST_NEXT asks for the next page, RESET clears what is shown.
 */
enum class LoadState {
    NONE,
    LOADING,
    SUCCESS,
    ERROR,
    EMPTY,
    NO_MORE,
    RESET,
    REQUEST_NEXT;

    companion object {
        /**
         * After a page: NO_MORE once the list has ended, EMPTY when it ended with nothing loaded.
         */
        fun fromOffset(offset: Int, noMore: Boolean): LoadState = when {
            noMore && offset <= 0 -> EMPTY
            noMore -> NO_MORE
            else -> SUCCESS
        }
    }
}
