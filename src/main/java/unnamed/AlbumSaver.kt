package unnamed

import android.content.Context
import android.graphics.Bitmap
import java.io.File

object AlbumSaver {

    /** Adds [bitmap] to the album folder [dir] as [fileName]. */
    @JvmStatic
    fun saveImage(bitmap: Bitmap, context: Context, fileName: String, dir: String) {
        with(ImageSaver) { bitmap.saveToAlbum(context, fileName, dir) }
    }

    /** Copies the image [file] into the album folder [dir] as [fileName]. */
    @JvmStatic
    fun saveImage(file: File, context: Context, fileName: String, dir: String) {
        with(ImageUtil) { file.insertFromFile(context, fileName, dir) }
    }
}
