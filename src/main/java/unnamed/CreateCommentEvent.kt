/*
 * Immutable event pairing send info and a position with an optional comment, stamped with uptime
 * at creation.
 */
package unnamed

import android.os.SystemClock
import pdb.app.profilebase.comment.SendInfo

data class CreateCommentEvent(
    val sendInfo: SendInfo,
    val position: Int,
    val iComment: Comment? = null,
    val timestamp: Long = SystemClock.uptimeMillis()
) : ReplyStateBase() {

    val info: SendInfo get() = sendInfo
}
