/*
 * Tracks which activity is resumed and which was last paused, forwards create, start, resume,
 * pause and destroy events to optional callbacks, and hands ContextHolder2 a weak reference to the
 * newest created or accepted resumed activity. The fields pausedActivity and resumedActivity
 * together gate onActivityResumed, and onActivityDestroyed clears whichever of them points at the
 * dying activity.
 */
package pdb.app.base.common

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.ref.WeakReference
import unnamed.AppLogger
import unnamed.ContextHolder2

class ActivityCallBack : Application.ActivityLifecycleCallbacks {
    var startedCallback: ((Activity) -> Unit)? = null
    private var resumedCallback: ((Activity) -> Unit)? = null
    private var destroyedCallback: ((Activity) -> Unit)? = null
    private var pausedCallback: ((Activity) -> Unit)? = null
    /**
     * Set on every pause and cleared only by an accepted resume or by that activity's destruction;
     * while it is non-null, the next resume is accepted.
     */
    var pausedActivity: Activity? = null
    var resumedActivity: Activity? = null

    fun setResumedCallback(cb: ((Activity) -> Unit)?) {
        resumedCallback = cb
    }

    fun setDestroyedCallback(cb: ((Activity) -> Unit)?) {
        destroyedCallback = cb
    }

    fun setPausedCallback(cb: ((Activity) -> Unit)?) {
        pausedCallback = cb
    }

    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
        AppLogger.d("App") {
            "onActivityCreated ${activity.javaClass.simpleName}"
        }
        // A new activity is the top one from its onCreate on, so what it routes there (a deep
        // link's sheet) finds it.
        ContextHolder2.setActivity(WeakReference(activity))
    }

    override fun onActivityDestroyed(activity: Activity) {
        AppLogger.d("App") {
            "onActivityDestroyed ${activity.javaClass.simpleName}"
        }
        // Both fields are cleared before destroyedCallback runs, so the callback already sees
        // neither of them pointing at the dying activity.
        if (pausedActivity == activity) {
            pausedActivity = null
        }
        if (resumedActivity == activity) {
            resumedActivity = null
        }
        destroyedCallback?.invoke(activity)
    }

    override fun onActivityPaused(activity: Activity) {
        AppLogger.d("App") {
            "onActivityPaused ${activity.javaClass.simpleName}"
        }
        pausedActivity = activity
        pausedCallback?.invoke(activity)
    }

    override fun onActivityResumed(activity: Activity) {
        AppLogger.d("App") {
            "onActivityResumed ${activity.javaClass.simpleName}"
        }
        // A resume without a preceding pause is ignored while an activity is already resumed
        if (pausedActivity != null || resumedActivity == null) {
            // Example: A is resumed, then B resumes with no pause in between, so pausedActivity is
            // null and resumedActivity is A, and B is skipped; once A pauses, B's resume is
            // accepted, and this reset makes a later pause-less resume skipped again.
            pausedActivity = null
            resumedActivity = activity
            ContextHolder2.setActivity(WeakReference(activity))
            resumedCallback?.invoke(activity)
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        AppLogger.d("App") {
            "onActivitySaveInstanceState ${activity.javaClass.simpleName}"
        }
    }

    override fun onActivityStarted(activity: Activity) {
        AppLogger.d("App") {
            "onActivityStarted ${activity.javaClass.simpleName}"
        }
        startedCallback?.invoke(activity)
    }

    override fun onActivityStopped(activity: Activity) {
        AppLogger.d("App") {
            "onActivityStopped ${activity.javaClass.simpleName}"
        }
    }
}
