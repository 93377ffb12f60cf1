/*
 * Passes on whatever activity ContextHolder2 reports, possibly null.
 */
package unnamed

import android.app.Activity

fun currentActivity(): Activity? = ContextHolder2.currentActivity()
