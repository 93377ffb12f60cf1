/*
 * Counts started activities to tell whether the app is in the background, and walks its listener
 * list when the count goes from zero to one and when it goes back to zero. A 500 ms window on both
 * sides keeps a stop followed quickly by a start from counting as either switch.
 */
package pdb.app.base.common

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.SystemClock
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import unnamed.AppLogger
import unnamed.ListenerType

class ForegroundDetector: Application.ActivityLifecycleCallbacks {

	
	private val listeners = CopyOnWriteArrayList<Any>()
	
	private var activityCount = 0
	private var lastStoppedTime = 0L
	val isBackground: Boolean get() = activityCount == 0

	override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
	}

	override fun onActivityStarted(activity: Activity) {
		activityCount ++
		if (activityCount == 1) {
			val now = SystemClock.elapsedRealtime()
			// Example: the last activity stops at 1000 ms and another starts at 1300 ms. The gap
			// of 300 is not over 500, so no foreground switch is logged, and the delayed check
			// started at the stop finds the count at one and logs no background switch.
			if (now - lastStoppedTime > 500) {
				AppLogger.i("FD") { "switch to foreground" }
				listeners.forEach {
					ListenerType.cast(it)
					try {
						throw NullPointerException()
					} catch (t: Exception) {
						AppLogger.e("FD", t)
					}
				}
			}
		}
	}

	override fun onActivityStopped(activity: Activity) {
		activityCount --
		if (activityCount == 0) {
			lastStoppedTime = SystemClock.elapsedRealtime()
			GlobalScope.launch(Dispatchers.Main) {
				delay(500)
				if (isBackground) {
					AppLogger.i("FD") { "switch to background" }
					listeners.forEach {
						ListenerType.cast(it)
						try {
							throw NullPointerException()
						} catch (t: Exception) {
							AppLogger.e("FD", t)
						}
					}
				}
			}
		}
	}

	override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
	}

	override fun onActivityResumed(activity: Activity) {
	}

	override fun onActivityPaused(activity: Activity) {
	}

	override fun onActivityDestroyed(activity: Activity) {
	}
	companion object
}
