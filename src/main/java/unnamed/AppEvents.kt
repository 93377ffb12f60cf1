package unnamed

import android.os.Bundle
import com.google.firebase.Firebase
import com.google.firebase.analytics.analytics

/**
 * App-level analytics events.
 */
object AppEvents {
    /**
     * @param versions previous version code (0 for a fresh install) to the current one
     */
    fun trackNewUpdateInstall(versions: Map<Int, Int>) {
        val (from, to) = versions.entries.firstOrNull() ?: return
        val params = Bundle().apply {
            putInt("from", from)
            putInt("to", to)
        }
        runCatching {
            Firebase.analytics.logEvent(if (from == 0) "newInstall" else "newUpdate", params)
        }
    }
}
