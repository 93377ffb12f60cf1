package unnamed

import android.content.Context
import android.graphics.Bitmap

object AlbumSaver {

    /** Adds [bitmap] to the album folder [dir] as [fileName]. */
    @JvmStatic
    fun saveImage(bitmap: Bitmap, context: Context, fileName: String, dir: String) {
        with(ImageSaver) { bitmap.saveToAlbum(context, fileName, dir) }
    }
}
