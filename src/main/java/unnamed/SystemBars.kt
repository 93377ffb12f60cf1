package unnamed

import android.app.Activity

/**
 * Status bar size and icon color (see PullDimens).
 */
object SystemBars {
    fun statusBarHeight(): Int = PullDimens.statusBarHeight()

    /**
     * light: dark icons for a light background.
     */
    fun setLightStatusBar(activity: Activity, light: Boolean) = PullDimens.setStatusBarLight(activity, !light)
}
