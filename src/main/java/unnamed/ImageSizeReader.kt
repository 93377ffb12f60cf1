package unnamed

import android.graphics.BitmapFactory

/**
 * Reads image sizes from files without decoding the pixels.
 */
object ImageSizeReader {
    /** The (width, height) of the image at [path]; (0, 0) when it cannot be read. */
    fun readSize(path: String): Pair<Int, Int> {
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, options)
        return options.outWidth.coerceAtLeast(0) to options.outHeight.coerceAtLeast(0)
    }
}
