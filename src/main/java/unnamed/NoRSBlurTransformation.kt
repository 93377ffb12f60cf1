/*
 * A Glide bitmap transformation that shrinks the input by a whole-number factor and then applies a
 * CPU FastBlur with radius 25. The cache key, equality and hash all depend only on sampling, so
 * transformations with the same sampling are treated as the same.
 */
package unnamed

import jp.wasabeef.glide.transformations.internal.FastBlur
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import com.bumptech.glide.load.Key
import java.security.MessageDigest

class NoRSBlurTransformation(
    private val sampling: Int
) : BitmapTransformation() {
    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // The disk cache key joins ID with sampling, so each sampling value gets its own cache
        // entries, in line with equals.
        val data = ID + sampling
        messageDigest.update(data.toByteArray(Key.CHARSET))
    }

    override fun transform(
        pool: BitmapPool,
        toTransform: Bitmap,
        outWidth: Int,
        outHeight: Int
    ): Bitmap {

        // Takes the larger of the whole-number width ratio and sampling. For example, a 1000 px
        // input with outWidth 200 and sampling 4 gives max(5, 4) = 5, which yields a 200 px wide
        // bitmap. When outWidth is larger than the input, the ratio is 0 and sampling is used.
        val downSample = Math.max(toTransform.width / outWidth, sampling)

        val width = toTransform.width / downSample
        val height = toTransform.height / downSample

        val bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888)
        bitmap.density = toTransform.density
        val canvas = Canvas(bitmap)
        val scale = 1f / downSample
        // Scaling the canvas by 1/downSample lets the full-size source be drawn into the smaller
        // pooled bitmap.
        canvas.scale(scale, scale)
        val paint = Paint().apply {
            // Bitmap filtering smooths the downscaled drawing before the blur.
            flags = Paint.FILTER_BITMAP_FLAG
        }
        canvas.drawBitmap(
            toTransform,
            0f,
            0f, paint
        )

        // Passing true lets FastBlur blur the pooled bitmap in place rather than make a copy.
        return FastBlur.blur(bitmap, 25, true)
    }

    override fun equals(other: Any?): Boolean {
        if (other is NoRSBlurTransformation) {
            return other.sampling == sampling
        }
        return false

    }

    override fun hashCode(): Int {
        // The hash changes with sampling in the same way equals does.
        return 1464933722 + sampling * 10
    }

    override fun toString(): String {
        return "NoRSBlurTransformation(radius=25, sampling=$sampling)"
    }

    companion object {
        private const val ID = "pdb.app.blur.NoRSBlurTransformation.425"
    }
}
