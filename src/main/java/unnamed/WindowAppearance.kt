package unnamed

import android.view.Window
import androidx.core.view.WindowCompat

/**
 * Light or dark system bar icons for a window.
 */
object WindowAppearance {
    /** Dark icons on a light theme, light icons on a dark one. */
    fun setAppearance(window: Window, isDarkMode: Boolean) {
        val controller = WindowCompat.getInsetsController(window, window.decorView)
        controller.isAppearanceLightStatusBars = !isDarkMode
        controller.isAppearanceLightNavigationBars = !isDarkMode
    }
}
