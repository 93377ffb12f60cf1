package unnamed

import android.util.Log

/**
 * Logs the steps of in-app navigation flows.
 */
object NavUtil {
    fun log(step: String) {
        Log.i("Nav", step)
    }
}
