package unnamed

import android.view.View

/**
 * Finds the coordinator behaviours of views.
 */
object BehaviorUtils {
    /** The content bar scroll behaviour of [view], or null when it has none. */
    fun getBehavior(view: View) = view.behavior
}
