package unnamed

import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

/**
 * Shows the top of a very tall image: the bitmap keeps its width and is cut from the top to at
 * most [maxRatio] times its width in height.
 */
open class LongImageTransformation(private val maxRatio: Float = 2.5f) : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val maxHeight = (toTransform.width * maxRatio).toInt()
        if (toTransform.height <= maxHeight) return toTransform
        return Bitmap.createBitmap(toTransform, 0, 0, toTransform.width, maxHeight)
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update("LongImageTransformation$maxRatio".toByteArray(CHARSET))
    }

    override fun equals(other: Any?): Boolean = other is LongImageTransformation && other.maxRatio == maxRatio

    override fun hashCode(): Int = javaClass.name.hashCode() * 31 + maxRatio.hashCode()
}

/**
 * The top crop of tall post images in the pager; see [LongImageTransformation].
 */
class CropTransform : LongImageTransformation()
