/*
 * Reply-state event with an optional error, stamped with uptime at creation.
 */
package unnamed

import android.os.SystemClock
import pdb.app.network.bean.Error

data class AuthInvalidEvent(
    val error: Error?,
    val timestamp: Long = SystemClock.uptimeMillis(),
) : ReplyStateBase()
