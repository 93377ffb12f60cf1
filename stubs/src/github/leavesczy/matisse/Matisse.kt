// Stand-in for the Matisse media picker (io.github.leavesczy:matisse is not served): the picker
// request, the picked item, and an ActivityResultContract that asks the system document picker for
// images and returns what was chosen.
package github.leavesczy.matisse

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.OpenableColumns
import androidx.activity.result.contract.ActivityResultContract

/** A picker request: how many items may be chosen. */
data class Matisse(val maxSelectable: Int = 1)

/** One picked item. */
data class MediaResource(
    val uri: Uri,
    val path: String?,
    val name: String,
    val mimeType: String
)

class MatisseContract : ActivityResultContract<Matisse, List<MediaResource>>() {

    private var appContext: Context? = null

    override fun createIntent(context: Context, input: Matisse): Intent {
        appContext = context.applicationContext ?: context
        // Unlike Matisse, whose own picker stops the user at maxSelectable, the system picker
        // ignores EXTRA_MAX_SELECTABLE and only knows single or multiple, so more items can come
        // back.
        return Intent(Intent.ACTION_GET_CONTENT)
            .setType("image/*")
            .addCategory(Intent.CATEGORY_OPENABLE)
            .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, input.maxSelectable > 1)
            .putExtra(EXTRA_MAX_SELECTABLE, input.maxSelectable)
    }

    override fun parseResult(resultCode: Int, intent: Intent?): List<MediaResource> {
        if (resultCode != Activity.RESULT_OK || intent == null) return emptyList()
        val uris = ArrayList<Uri>()
        val clip = intent.clipData
        if (clip != null) {
            for (i in 0 until clip.itemCount) clip.getItemAt(i).uri?.let { uris.add(it) }
        } else {
            intent.data?.let { uris.add(it) }
        }
        return uris.map { toResource(it) }
    }

    private fun toResource(uri: Uri): MediaResource {
        val resolver = appContext?.contentResolver
        var name = uri.lastPathSegment ?: ""
        var mime = runCatching { resolver?.getType(uri) }.getOrNull()
        if (uri.scheme == "content" && resolver != null) {
            runCatching {
                resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { c ->
                    if (c.moveToFirst()) c.getString(0)?.let { name = it }
                }
            }
        }
        if (mime == null) {
            val ext = name.substringAfterLast('.', "").lowercase()
            mime = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext) ?: "image/*"
        }
        // path is set only for file URIs and stays null for the content URIs the document picker
        // returns, where Matisse's MediaResource carries the file path.
        val path = if (uri.scheme == "file") uri.path else null
        return MediaResource(uri, path, name, mime)
    }

    companion object {
        const val EXTRA_MAX_SELECTABLE = "matisse.maxSelectable"
    }
}
