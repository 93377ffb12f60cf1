package unnamed

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.lifecycle.Lifecycle

/**
 * Shares text (usually a link) through the system share sheet.
 */
object ShareHelper {
    /**
     * lifecycle, when given, must still be at least created; tag names the sharing screen in the
     * log.
     */
    fun share(context: Context, text: String, lifecycle: Lifecycle?, tag: String?) {
        if (lifecycle != null && !lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)) return
        Logger3.debug("Share") { "share from ${tag.orEmpty()}" }
        start(context, text, null)
    }

    /**
     * title heads the share sheet.
     */
    fun share(context: Context, text: String, title: String?) = start(context, text, title)

    /** The web link of image [imageId] of post [postId]. */
    fun postImageLink(imageId: String, postId: String): String = "${ShareLinks.getDomain()}/post/$postId?imageID=$imageId"

    private fun start(context: Context, text: String, title: String?) {
        val send = Intent(Intent.ACTION_SEND)
            .putExtra(Intent.EXTRA_TEXT, text)
            .setType("text/plain")
        val chooser = Intent.createChooser(send, title)
        if (context !is Activity) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(chooser)
        } catch (e: Throwable) {
            Logger3.error("Share", e)
        }
    }
}
