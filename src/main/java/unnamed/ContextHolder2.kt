package unnamed

import android.app.Activity
import android.content.Context
import java.lang.ref.WeakReference

/**
 * Keeps a weak reference to the activity that was created or resumed last (set by ActivityCallBack).
 */
object ContextHolder2 {

    private var activityRef: WeakReference<Activity>? = null

    @JvmStatic
    fun setActivity(ref: WeakReference<Activity>) {
        activityRef = ref
    }

    @JvmStatic
    fun currentActivity(): Activity? = activityRef?.get()?.takeUnless { it.isFinishing || it.isDestroyed }

    @JvmStatic
    fun getCurrentActivity(): Activity? = currentActivity()

    @JvmStatic
    fun topActivity(): Activity? = currentActivity()

    @JvmStatic
    fun current(): Activity? = currentActivity()

    /** The current activity, or the application context when no activity is showing. */
    @JvmStatic
    fun getTopContext(): Context = currentActivity() ?: AppContext.application()
}
