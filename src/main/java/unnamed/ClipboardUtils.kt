/*
 * Every entry point ends in copy, which writes the text to the clipboard as one plain clip under a
 * label.
 */
package unnamed

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

/**
 * Puts plain text on the system clipboard.
 */
object ClipboardUtils {

    @JvmStatic
    @JvmOverloads
    fun copy(context: Context, text: String?, label: String = "text") {
        // If the service is missing or is not a ClipboardManager, copying does nothing.
        val manager = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return
        // Null text is copied as an empty string, and it replaces whatever clip was there.
        manager.setPrimaryClip(ClipData.newPlainText(label, text.orEmpty()))
    }

    @JvmStatic
    fun copyToClipboard(context: Context, text: String?) = copy(context, text)
}

fun Context.copyToClipboard(text: String?) = ClipboardUtils.copy(this, text)

@JvmName("copyToClipboardOf")
fun copyToClipboard(context: Context, text: String?) = ClipboardUtils.copy(context, text)

fun Context.copyText(text: String?) = ClipboardUtils.copy(this, text)
