package unnamed

/** A screen that may be busy loading; pop-ups wait until it is done. */
interface LoadingHost {
    val isLoading: Boolean
}
