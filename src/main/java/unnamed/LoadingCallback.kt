package unnamed

/**
 * A page whose failed load can be retried from its error view.
 */
interface LoadingCallback {
    fun onRetry()
}
