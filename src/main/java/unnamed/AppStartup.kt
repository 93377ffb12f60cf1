package unnamed

import android.content.res.Resources

/**
 * Window measures known from app start.
 */
object AppStartup {
    /** The height of the system status bar in pixels (0 when the system defines none). */
    val statusBarHeight: Int
        get() {
            val res = Resources.getSystem()
            val id = res.getIdentifier("status_bar_height", "dimen", "android")
            return if (id > 0) res.getDimensionPixelSize(id) else 0
        }
}
