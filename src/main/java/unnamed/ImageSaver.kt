/*
 * Both paths compress at quality 95 and pick PNG or JPEG from the file name's suffix. saveToAlbum
 * goes through MediaStore on Android 10 and later; on older versions it writes under the public
 * Pictures folder with save and then has the media scanner index the file.
 */
package unnamed

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.media.MediaScannerConnection
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream

/**
 * Writes bitmaps to files and to the photo album.
 */
object ImageSaver {

    /**
     * Any name not ending in .png, in any case, gets JPEG, so photo.webp is written as JPEG bytes.
     */
    private fun formatOf(name: String): Bitmap.CompressFormat =
        if (name.endsWith(".png", ignoreCase = true)) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG

    private fun mimeOf(name: String): String =
        if (name.endsWith(".png", ignoreCase = true)) "image/png" else "image/jpeg"

    /** Writes [bitmap] to [file] (PNG for a .png name, else JPEG). */
    @JvmStatic
    fun save(bitmap: Bitmap, file: File) {
        // Creates missing folders so the stream can open; a failed mkdirs shows up as an exception
        // from FileOutputStream.
        file.parentFile?.mkdirs()
        FileOutputStream(file).use { bitmap.compress(formatOf(file.name), 95, it) }
    }

    /**
     * Adds this bitmap to the album folder [dir] under Pictures as [fileName]. Throws when the
     * album can't be written.
     */
    fun Bitmap.saveToAlbum(context: Context, fileName: String, dir: String) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val values = ContentValues().apply {
                put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
                put(MediaStore.Images.Media.MIME_TYPE, mimeOf(fileName))
                // A dir of Saved puts the entry in Pictures/Saved.
                put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + dir)
            }
            val resolver = context.contentResolver
            // A null insert or a null stream becomes an IllegalArgumentException, so the caller
            // learns that the album could not be written.
            val uri = requireNotNull(resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)) {
                "cannot create album entry $fileName"
            }
            val out: OutputStream = requireNotNull(resolver.openOutputStream(uri)) { "cannot open $uri" }
            out.use { compress(formatOf(fileName), 95, it) }
        } else {
            @Suppress("DEPRECATION")
            val folder = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), dir)
            val file = File(folder, fileName)
            save(this, file)
            // Without the scan, the gallery may not list the new file until the system indexes it
            // on its own.
            MediaScannerConnection.scanFile(context, arrayOf(file.absolutePath), arrayOf(mimeOf(fileName)), null)
        }
    }
}
