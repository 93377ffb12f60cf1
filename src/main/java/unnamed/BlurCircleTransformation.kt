/*
 * Glide bitmap transformation that shrinks the source by an integer factor, blurs the smaller
 * copy, and can fade the result into a soft-edged circle. transform may first fit-center the
 * input, then draws it scaled down into a pool bitmap, blurs that with FastBlur, and rewrites
 * alpha pixel by pixel. The four constructor values feed the disk-cache key and equals, and radius
 * and sampling also feed hashCode, so Glide treats instances with the same values as the same
 * transformation.
 */
package unnamed

import jp.wasabeef.glide.transformations.internal.FastBlur
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.view.animation.AccelerateInterpolator
import androidx.core.graphics.ColorUtils
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.security.MessageDigest
import kotlin.math.max
import kotlin.math.min

class BlurCircleTransformation(
    val radius: Int = 25,
    val sampling: Int = 3,
    val circular: Boolean = true,
    val preDownsample: Boolean? = null
) : BitmapTransformation() {

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // The key holds ID, radius, sampling, circular and preDownsample; changing the suffix of ID gives new disk-cache
        // keys, so earlier cached blurs stop being reused.
        messageDigest.update("pdb.app.blur.$ID$radius$sampling$circular$preDownsample".toByteArray(Key.CHARSET))
    }

    override fun transform(
        pool: BitmapPool,
        toTransform: Bitmap,
        outWidth: Int,
        outHeight: Int
    ): Bitmap {
        // With preDownsample true the input is first fit-centered to the requested size; null or
        // false keeps the original bitmap.
        val target = if (preDownsample == true) {
            TransformationUtils.fitCenter(pool, toTransform, outWidth, outHeight)
        } else {
            toTransform
        }

        // Get its dimensions, divide and pass on to blur() method
        val eventualSampling = max(target.width / outWidth, sampling)
        // The factor is at least sampling: a 900-wide source with outWidth 300 gives max(3, 3) =
        // 3, so the copy is 300 wide; when outWidth exceeds the width, the division gives 0 and
        // sampling wins.
        val sampledBitmap = pool[target.width / eventualSampling, target.height / eventualSampling, Bitmap.Config.ARGB_8888]
        // Copies the source's hasAlpha flag to the smaller bitmap.
        TransformationUtils.setAlpha(target, sampledBitmap)
        with(Canvas(sampledBitmap)) {
            val scale = 1f / eventualSampling
            scale(scale, scale)
            // Bitmap filtering smooths the downscale instead of picking the nearest pixels.
            drawBitmap(
                target,
                0f,
                0f,
                Paint().also { it.flags = Paint.FILTER_BITMAP_FLAG })
        }

        // The blurred bitmap is both the return value and the bitmap whose pixels the circle pass
        // edits.
        val blurBitmap = FastBlur.blur(sampledBitmap, radius, true)
        return blurBitmap.also {
            if (circular) {
                // Flatten the edges into circle
                val maxCircleRadius = min(it.width, it.height) / 2
                val sqrRadius = maxCircleRadius * maxCircleRadius
                // Pixels within this tiny squared distance of the center keep their alpha; for a
                // 100×100 result, sqrRadius is 2500 and the threshold is 2.5.
                val keepThreshold = sqrRadius * 0.001f
                val centerX = it.width / 2
                val centerY = it.height / 2
                val acc = AccelerateInterpolator()
                for (x in 0 until it.width) {
                    for (y in 0 until it.height) {
                        val deltaX = x - centerX
                        val deltaY = y - centerY
                        // Squared distances are compared with squared radii, so no square root is
                        // needed.
                        val distance = deltaX * deltaX + deltaY * deltaY
                        // Outside the circle the pixel becomes fully transparent but keeps its
                        // color channels.
                        if (distance > sqrRadius) {
                            it.setPixel(
                                x,
                                y,
                                ColorUtils.setAlphaComponent(it.getPixel(x, y), 0)
                            )
                        } else if (distance > keepThreshold) {
                            // The fraction runs from 1 near the center to 0 at the edge, and the
                            // interpolator squares it; at distance 1250 of 2500 that is about
                            // 0.25, giving alpha 63, so the fade is steepest toward the center.
                            val alpha =
                                (255 * acc.getInterpolation((sqrRadius - distance).toFloat() / (sqrRadius - keepThreshold))).toInt()
                            // The new alpha replaces the pixel's old alpha rather than scaling it.
                            it.setPixel(x, y, ColorUtils.setAlphaComponent(it.getPixel(x, y), alpha))
                        }
                    }
                }
            }
        }
    }

    /**
     * Equality uses radius, sampling, circular and preDownsample and must stay consistent with hashCode.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is BlurCircleTransformation) {
            return false
        }

        return other.radius == radius && other.sampling == sampling &&
            other.circular == circular && other.preDownsample == preDownsample
    }

    override fun hashCode(): Int {
        // Only radius and sampling change the hash, so instances that are equal under equals still
        // hash alike.
        return 2049337856 + radius * 1000 + sampling * 10
    }

    override fun toString(): String {
        return "BlurCircleTransformation(radius=$radius, sampling=$sampling)"
    }

    companion object {

        private const val ID = "BlurCircleTransformation.4"
    }
}
