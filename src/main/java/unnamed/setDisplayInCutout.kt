package unnamed

import android.os.Build
import android.view.Window
import android.view.WindowManager

/**
 * Lets the window draw into the display cutout, with status bar icons that suit isDarkMode.
 */
fun Window.setDisplayInCutout(isDarkMode: Boolean) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        attributes = attributes.apply {
            layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }
    }
    WindowAppearance.setAppearance(this, isDarkMode)
}
