package unnamed

/**
 * Passes a window's shown/hidden changes on to the listeners added to it.
 */
class WindowStateHelper {
    private val listeners = mutableListOf<WindowStateListener>()

    fun addListener(listener: WindowStateListener) {
        if (listener !in listeners) listeners.add(listener)
    }

    fun removeListener(listener: WindowStateListener) {
        listeners.remove(listener)
    }

    fun dispatch(visible: Boolean) {
        listeners.toList().forEach { it.onWindowStateChanged(visible) }
    }
}
