/*
 * Glide transformation that resizes each loaded image to a fixed pixel width, ignoring the
 * outWidth and outHeight Glide passes. The id and width form both the disk cache key and equality,
 * so cached results are shared only at the same width.
 */
package unnamed

import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

/** Scales the image to [width] pixels wide, keeping its aspect ratio. */
class FitWidthTransformation(private val width: Int) : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        if (width <= 0 || toTransform.width == width) return toTransform
        // Long math keeps height times width from overflowing Int; a 1000x600 image at width 500
        // gets 600*500/1000 = 300, never below 1.
        val height = (toTransform.height.toLong() * width / toTransform.width).toInt().coerceAtLeast(1)
        return Bitmap.createScaledBitmap(toTransform, width, height, true)
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update("$ID$width".toByteArray(CHARSET))
    }

    override fun equals(other: Any?): Boolean = other is FitWidthTransformation && other.width == width

    override fun hashCode(): Int = ID.hashCode() * 31 + width

    private companion object {
        const val ID = "unnamed.FitWidthTransformation"
    }
}
