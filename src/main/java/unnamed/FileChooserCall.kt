package unnamed

import android.app.Activity
import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient

/**
 * A web page's request to pick files: [proceed] opens the system chooser, and the host activity
 * answers [callback] with the picked files when the result comes back.
 */
class FileChooserCall(
    val callback: ValueCallback<Array<Uri>>?,
    private val params: WebChromeClient.FileChooserParams?
) {

    fun callback(): ValueCallback<Array<Uri>>? = callback

    /** Starts the chooser from [activity]; its result arrives with [REQUEST_CODE]. */
    fun proceed(activity: Activity) {
        val intent = requireNotNull(params?.createIntent()) { "no file chooser parameters" }
        activity.startActivityForResult(intent, REQUEST_CODE)
    }

    companion object {
        const val REQUEST_CODE = 1994
    }
}
