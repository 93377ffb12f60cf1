package unnamed

import android.content.Context
import android.content.Intent
import androidx.lifecycle.Lifecycle

/**
 * Shares text (usually a link) through the system share sheet.
 */
object ShareHelper {
    /**
     * title heads the share sheet; lifecycle, when given, must still be at least created.
     */
    fun share(context: Context, text: String, lifecycle: Lifecycle? = null, title: String? = null) {
        if (lifecycle != null && !lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)) return
        val send = Intent(Intent.ACTION_SEND)
            .putExtra(Intent.EXTRA_TEXT, text)
            .setType("text/plain")
        val chooser = Intent.createChooser(send, title)
        if (context !is android.app.Activity) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(chooser)
        } catch (e: Throwable) {
            Logger3.error("Share", e)
        }
    }

    @JvmName("shareWithTitle")
    fun share(context: Context, text: String, title: String?) = share(context, text, null, title)
}
