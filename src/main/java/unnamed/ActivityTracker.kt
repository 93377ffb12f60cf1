/*
 * Three Java-static aliases, each returning the nullable activity ContextHolder2.currentActivity()
 * gives.
 */
package unnamed

import android.app.Activity

object ActivityTracker {

    /**
     * Lets Java call these without going through INSTANCE.
     */
    @JvmStatic
    fun topActivity(): Activity? = ContextHolder2.currentActivity()

    @JvmStatic
    fun current(): Activity? = ContextHolder2.currentActivity()

    @JvmStatic
    fun currentActivity(): Activity? = ContextHolder2.currentActivity()
}
