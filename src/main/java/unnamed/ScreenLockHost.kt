package unnamed

/**
 * An activity whose screen (orientation and back swipe) a sheet can lock while it shows, and unlock
 * again.
 */
interface ScreenLockHost {
    fun setLocked(locked: Boolean)
}
