package unnamed

import android.app.Activity

/** Status bar look of the pull-to-refresh community pages. */
object DynamicViewPullDimensProvider {
    /** Dark status bar icons on a light page, light icons on a dark one. */
    fun applyStatusBarMode(activity: Activity, isDarkMode: Boolean) {
        StatusBarHelper.setDarkMode(activity, isDarkMode)
    }
}
