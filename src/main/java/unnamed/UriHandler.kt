package unnamed

import android.net.Uri
import androidx.fragment.app.Fragment

/**
 * Takes image uris that reach a screen from outside its picker (pasted, dropped or shared) and
 * hands those the screen can read as images to [onImage].
 */
class UriHandler(
    private val fragment: Fragment,
    private val onImage: (Uri) -> Unit,
) {
    /** Passes [uri] on when it is an image; returns whether it did. */
    fun handle(uri: Uri?): Boolean {
        uri ?: return false
        val context = fragment.context ?: return false
        val type = context.contentResolver.getType(uri)
        if (type != null && !type.startsWith("image/")) return false
        onImage(uri)
        return true
    }
}
