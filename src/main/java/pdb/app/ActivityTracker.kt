/*
 * On each activity pause, clears App.currentActivity if it is that activity, then publishes the
 * activity as an event and resets the value.
 */
package pdb.app

import android.app.Activity

import unnamed.AppContext

class ActivityTracker(private val app: App) : (Activity) -> Unit {
    override fun invoke(it: Activity) {
        if (it == app.currentActivity) app.currentActivity = null
        AppContext.activityEvents().value = it
        // Putting null back straight after leaves the event holder empty between pauses, so it
        // does not keep holding the paused activity.
        AppContext.activityEvents().value = null
    }
}
