/*
 * Load states; ready is true only for Success.
 */
package unnamed

sealed class LoadState3(val ready: Boolean) {
    object Idle : LoadState3(false)
    class Failed(val error: String) : LoadState3(false)
    object Success : LoadState3(true)
}
