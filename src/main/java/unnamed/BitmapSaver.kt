package unnamed

import android.graphics.Bitmap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

/** Writes bitmaps to files. */
object BitmapSaver {
    /** Saves [bitmap] to [file] as a JPEG (quality 90). */
    suspend fun save(bitmap: Bitmap, file: File) = withContext(Dispatchers.IO) {
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
    }
}
