package unnamed

import android.content.Context

/** Help and feedback entries of the settings screen. */
object HelpUtils {
    /** Opens a feedback email draft for the signed-in user. */
    fun openFeedback(context: Context, userId: String?) {
        sendEmail(context, userId, "Feedback", "")
    }
}
