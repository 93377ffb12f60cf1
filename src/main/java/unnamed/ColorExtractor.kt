package unnamed

import android.graphics.Bitmap
import androidx.palette.graphics.Palette

/**
 * The main colour of a picture, as ColorLoadingTarget reads it from a loaded image.
 */
object ColorExtractor {
    /** The colour of the most populous swatch of [bitmap]; the bottom square's average when it has none. */
    fun dominantColor(bitmap: Bitmap): Int =
        Palette.from(bitmap).generate().getDominantColor(BitmapColors.extractSquareBottom(bitmap))
}
