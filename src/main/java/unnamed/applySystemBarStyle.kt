package unnamed

import android.app.Activity

/** Status and navigation bar icons follow the app's day/night theme. */
fun Activity.applySystemBarStyle() = PullDimens.setSystemBarColor(this, AppUtils.isDarkMode(this))
