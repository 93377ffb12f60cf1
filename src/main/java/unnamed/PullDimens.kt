/*
 * Reads system bar heights from the platform's android dimen resources, and sets an activity's
 * status and navigation bar look through WindowCompat. The inset, offset, margin and indicator
 * values all return the status bar height. The update and apply methods all forward to
 * setStatusBarLight. Calling init first makes lookups use the app's resources; before that,
 * Resources.getSystem() is used.
 */
package unnamed

import android.app.Activity
import android.app.Application
import android.content.res.Resources
import android.graphics.Color
import androidx.core.view.WindowCompat

/**
 * System bar sizes (read from the platform's dimens) and the status bar look of an activity.
 */
object PullDimens {

    val instance: PullDimens
        get() = this

    val insets: PullDimens
        get() = this

    private var app: Application? = null

    fun init(app: Application) {
        this.app = app
    }

    private fun systemDimen(name: String): Int {
        val res = app?.resources ?: Resources.getSystem()
        val id = res.getIdentifier(name, "dimen", "android")
        // getIdentifier returns 0 for a name it can't find, so a missing dimen yields 0 instead of
        // throwing.
        return if (id > 0) res.getDimensionPixelSize(id) else 0
    }

    fun statusBarHeight(): Int = systemDimen("status_bar_height")

    val statusBarHeight: Int
        /**
         * Without the JvmName, this getter would compile to getStatusBarHeight(), the same JVM
         * signature as the function declared below.
         */
        @JvmName("statusBarHeightValue") get() = statusBarHeight()

    fun getStatusBarHeight(): Int = statusBarHeight()

    fun getFullStatusBarHeight(): Int = statusBarHeight()

    fun navigationBarHeight(): Int = systemDimen("navigation_bar_height")

    fun topInset(): Int = statusBarHeight()

    val topInset: Int
        @JvmName("topInsetValue") get() = topInset()

    val bottomInset: Int
        get() = navigationBarHeight()

    fun topOffset(): Int = statusBarHeight()

    fun topOffsetPx(): Int = topOffset()

    val topMargin: Int
        get() = statusBarHeight()

    val indicatorHeight: Int
        get() = statusBarHeight()

    /**
     * Room a sheet may take: the screen less the status bar.
     */
    fun peekHeight(): Int {
        val res = app?.resources ?: Resources.getSystem()
        // For example, a display 2400 px tall with an 84 px status bar leaves 2316 px.
        return res.displayMetrics.heightPixels - statusBarHeight()
    }

    /**
     * Draws the activity under transparent system bars.
     */
    fun enableImmersive(activity: Activity) {
        val window = activity.window
        // With decor fitting turned off, content lays out under the bars, so views must pad
        // themselves using the heights above.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        @Suppress("DEPRECATION")
        window.statusBarColor = Color.TRANSPARENT
    }

    fun attach(activity: Activity) = enableImmersive(activity)

    /**
     * lightContent: light (white) status bar icons, for dark backgrounds.
     */
    fun setStatusBarLight(activity: Activity, lightContent: Boolean) {
        // A light status bar appearance means dark icons, hence the negation: lightContent set to
        // true gives white icons.
        WindowCompat.getInsetsController(activity.window, activity.window.decorView)
            .isAppearanceLightStatusBars = !lightContent
    }

    fun updateStatusBar(activity: Activity, isDarkMode: Boolean) = setStatusBarLight(activity, isDarkMode)

    fun update(activity: Activity, isDarkMode: Boolean) = setStatusBarLight(activity, isDarkMode)

    fun applyDarkMode(activity: Activity, isDarkMode: Boolean) = setStatusBarLight(activity, isDarkMode)

    fun applyStatusBar(activity: Activity, isDarkMode: Boolean) = setStatusBarLight(activity, isDarkMode)

    fun setSystemBarColor(activity: Activity, isDarkMode: Boolean) {
        setStatusBarLight(activity, isDarkMode)
        // The navigation bar follows the same rule, so dark mode gives light icons on both bars.
        WindowCompat.getInsetsController(activity.window, activity.window.decorView)
            .isAppearanceLightNavigationBars = !isDarkMode
    }
}
