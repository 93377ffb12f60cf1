/*
 * Inserts a new row into the shared MediaStore images collection on the IO dispatcher and returns
 * its content Uri. Only the display name is set, and no image bytes are written here.
 */
package unnamed

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object MediaSaver {
    suspend fun saveToGallery(context: Context, fileName: String): Uri? {
        return withContext(Dispatchers.IO) {
            return@withContext runCatching {
                // From Android Q onward, the collection is addressed by the external volume name.
                // Older versions use the fixed EXTERNAL_CONTENT_URI.
                val imageContentStringUri: Uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL)
                } else {
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                }

                val values = ContentValues()
                values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName)

                // The insert itself may return null. Any thrown error is printed and also becomes
                // null, so callers cannot tell the two cases apart.
                return@runCatching context.contentResolver.insert(imageContentStringUri, values)
            }.onFailure {
                it.printStackTrace()
            }.getOrNull()
        }
    }
}
