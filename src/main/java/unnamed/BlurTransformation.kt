/*
 * A Coil transformation that blurs by shrinking the image first and then running FastBlur on the
 * small copy.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import coil.size.Size
import coil.transform.Transformation
import jp.wasabeef.glide.transformations.internal.FastBlur

/** Blurs a loaded image by [radius] px, computed on a copy scaled down by [sampling]. */
class BlurTransformation(private val radius: Float, private val sampling: Float) : Transformation {

    /**
     * Radius and sampling are part of the key, so differently blurred results are cached apart.
     */
    override val cacheKey: String = "blur-$radius-$sampling"

    override suspend fun transform(input: Bitmap, size: Size): Bitmap {
        // Sampling below 1 counts as 1. With sampling 4, a 400x300 image becomes 100x75, and each
        // side is at least 1 px.
        val scale = 1f / sampling.coerceAtLeast(1f)
        val width = (input.width * scale).toInt().coerceAtLeast(1)
        val height = (input.height * scale).toInt().coerceAtLeast(1)
        val small = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        Canvas(small).apply {
            scale(scale, scale)
            drawBitmap(input, 0f, 0f, Paint(Paint.FILTER_BITMAP_FLAG))
        }
        // The radius is truncated to an int of at least 1 (2.5 becomes 2), and the result keeps
        // the reduced size.
        return FastBlur.blur(small, radius.toInt().coerceAtLeast(1), true)
    }
}
