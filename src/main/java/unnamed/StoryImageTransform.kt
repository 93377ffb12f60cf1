/*
 * A Glide bitmap transformation that produces an image of the constructor's width and Glide's
 * target height. Wide or short images are scaled to that width and centred vertically, and all
 * others are centre-cropped. When a uri is given, the source's size read through ImageUtil also
 * decides which path is taken. The disk cache key and equality depend on key and width.
 */
package unnamed

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.net.Uri
import java.nio.ByteBuffer
import java.security.MessageDigest

class StoryImageTransform(
  private val width: Int,
  private val key: String = "",
  private val uri: Uri? = null
) : BitmapTransformation() {

  override fun updateDiskCacheKey(messageDigest: MessageDigest) {
    // The cached output depends on this versioned string, the key and the width bytes, so changing
    // how images are produced requires changing the string to avoid reusing old results.
    messageDigest.update("based.StoryImageTransform.v1$key".toByteArray(Key.CHARSET))
    messageDigest.update(ByteBuffer.allocate(4).putInt(width).array())
  }

  override fun transform(
    pool: BitmapPool,
    toTransform: Bitmap,
    outWidth: Int,
    outHeight: Int
  ): Bitmap {
    // The width comes from the constructor, not Glide's outWidth, and only the target height is
    // taken from Glide.
    return transformBitmap(appContext(), pool, toTransform, width, outHeight)
  }

  private fun transformBitmap(
    context: Context,
    pool: BitmapPool,
    bitmap: Bitmap,
    width: Int,
    height: Int
  ): Bitmap {
    // A bitmap that already matches the target size is returned unchanged.
    if (bitmap.width == width && bitmap.height == height) {
      return bitmap
    }
    val localIsHorizontalImage = uri?.let { uri2 ->
      val dimens = ImageUtil.getImageSizeFromUri(context, uri2)
      // This is the ratio of dimens[1] to dimens[0], checked the same way the bitmap's
      // height/width ratio is below.
      val ratio = dimens[1] / dimens[0].toFloat()
      return@let ratio <= 1F || dimens[1] < height
    }
    val matrix = Matrix().apply {
      val sy = bitmap.height.toFloat() / bitmap.width
      val safeConfig = getSafeConfig(bitmap)
      // Take a 200x100 bitmap with width 400 and height 300. Here sy = 0.5, so the fit path
      // applies: the scale is 2, the scaled height is 200, and the padding is (300 - 200) / 2 = 50
      // on top and bottom.
      if (localIsHorizontalImage == true || sy <= 1F || bitmap.height < height) {
        // scale to the target width and center vertically
        val scaleX = width.toFloat() / bitmap.width.toFloat()
        val scaleY = scaleX
        // This value is negative when the scaled image is taller than the target, shifting it up
        // so its middle is shown.
        val paddingTopBottom = (height - bitmap.height * scaleY) / 2f
        setScale(scaleX, scaleY)
        postTranslate(0f, paddingTopBottom)

        val result = pool[width, height, safeConfig]
        // Alpha is enabled so the bands above and below the scaled image can be transparent.
        result.setHasAlpha(true)

        // Glide's drawable lock is held while drawing on the canvas, and detaching the bitmap
        // releases the canvas's reference before the result is returned.
        val lock = TransformationUtils.getBitmapDrawableLock()
        lock.lock()
        try {
          val canvas = Canvas(result)
          val paint = Paint(Paint.DITHER_FLAG or Paint.FILTER_BITMAP_FLAG)
          canvas.drawBitmap(bitmap, this, paint)
          canvas.setBitmap(null)
        } finally {
          lock.unlock()
        }
        return result
      } else {
        return TransformationUtils.centerCrop(pool, bitmap, width, height)
      }
    }
  }

  override fun equals(o: Any?): Boolean {
    return if (o is StoryImageTransform) {
      (o.width == width && o.key == key)
    } else {
      false
    }
  }

  private fun getSafeConfig(bitmap: Bitmap): Bitmap.Config {
    // A bitmap with no reported config falls back to ARGB_8888 for the pooled output.
    return if (bitmap.config != null) bitmap.config else Bitmap.Config.ARGB_8888
  }

  override fun hashCode(): Int {
    // The hash uses only the key, which stays consistent with equals because equal instances share
    // the same key.
    return -1772491394 + key.hashCode()
  }

  companion object {
    private val ID_BYTES = "based.StoryImageTransform.v1".toByteArray(Key.CHARSET)
  }
}
