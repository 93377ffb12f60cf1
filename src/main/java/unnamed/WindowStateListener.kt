package unnamed

/**
 * Told when a window is shown or hidden.
 */
interface WindowStateListener {
    fun onWindowStateChanged(visible: Boolean)
}
