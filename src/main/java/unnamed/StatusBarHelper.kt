package unnamed

import android.app.Activity

/**
 * Status bar size and icon color (see PullDimens).
 */
object StatusBarHelper {
    fun getStatusBarHeight(): Int = PullDimens.statusBarHeight()

    fun setDarkMode(activity: Activity, isDarkMode: Boolean) = PullDimens.setStatusBarLight(activity, isDarkMode)

    fun applyDarkMode(activity: Activity, isDarkMode: Boolean) = PullDimens.setStatusBarLight(activity, isDarkMode)
}
