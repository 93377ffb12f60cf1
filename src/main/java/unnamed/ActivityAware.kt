package unnamed

import android.app.Activity

/** A floating view that decides per activity whether it hides while that activity is on top. */
interface ActivityAware {
    fun isHiddenIn(activity: Activity): Boolean
}
