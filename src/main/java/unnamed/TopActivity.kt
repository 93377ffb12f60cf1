package unnamed

import android.app.Activity

/** The activity in front, if any. */
fun topActivity(): Activity? = ContextHolder2.currentActivity()
