/*
 * Gets a gradient color pair from each image Glide loads and passes it to a callback, and can
 * build an animated gradient drawable from it. If a cache key is given, a saved pair is loaded
 * when the object is created. New pairs are worked out off the main thread when a resource is
 * ready, compared with the current pair and saved under the same key. The stored pair is the
 * starting point for the 300 ms fade in createColorDrawable.
 */
package unnamed

import android.animation.Animator
import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.coroutineScope
import com.bumptech.glide.integration.webp.decoder.WebpDrawable
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.gson.annotations.SerializedName
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pdb.app.base.R
import pdb.app.base.common.Cache

/**
 * Extract primary colors when loading image
 */
class ColorLoadingTarget(
  private val fragment: Fragment,
  private val cacheKey: String?,
  private val onColorReady: (Pair<Int, Int>, ColorLoadingTarget) -> Unit
) : RequestListener<Drawable> {

  /**
   * The last pair reported to the callback. It is compared with new pairs so that the callback
   * fires only when the colors change.
   */
  private var primaryColors: PrimaryColors? = null

  init {
    if (cacheKey != null) {
      fragment.launchInLifecycle {
        val c = Cache.loadFromCache<PrimaryColors>(Cache.Type.RESPONSE, cacheKey)
        if (c != null) {
          // A pair from handleResource may already be set by the time the cache load ends, so an
          // equal cached pair is skipped.
          if (c != primaryColors) {
            AppLogger.debug("Color", "Cache $cacheKey -> $c")
            primaryColors = c
            onColorReady(Pair(c.first, c.second), this@ColorLoadingTarget)
          }
        }
      }
    }
  }

  /**
   * The fade that is running, kept so that a new call can cancel it.
   */
  private var animator: Animator? = null

  /**
   * Returning false lets Glide go on with its normal failure handling.
   */
  override fun onLoadFailed(
    e: GlideException?,
    model: Any?,
    target: Target<Drawable>,
    isFirstResource: Boolean
  ): Boolean = false

  override fun onResourceReady(
    resource: Drawable,
    model: Any,
    target: Target<Drawable>?,
    dataSource: DataSource,
    isFirstResource: Boolean
  ): Boolean = handleResource(resource, model, target, dataSource, isFirstResource)

  fun handleResource(
    resource: Drawable,
    model: Any,
    target: Target<Drawable>?,
    dataSource: DataSource,
    isFirstResource: Boolean
  ): Boolean {
    // The work runs in the fragment's lifecycle scope. Color extraction runs on
    // Dispatchers.Default. Any other Drawable type ends the coroutine with a RuntimeException.
    fragment.lifecycle.coroutineScope.launch {
      val argb = withContext(Dispatchers.Default) {
        when (resource) {
          is BitmapDrawable -> ColorExtractor.dominantColor(resource.bitmap)
          is GifDrawable -> ColorExtractor.dominantColor(resource.firstFrame)
          is WebpDrawable -> ColorExtractor.dominantColor(resource.firstFrame)
          else -> throw RuntimeException("Unsupported image resource")
        }
      }
      // The second color is the dominant color with its alpha adjusted by the 0.7 factor.
      val c = PrimaryColors(argb, CountFormatter.adjustAlpha(argb, 0.7f))
      AppLogger.debug("Color", "Ready $cacheKey -> $c")

      if (primaryColors != c) {
        // The callback runs before primaryColors is replaced, so createColorDrawable called from
        // inside it fades from the previous pair.
        onColorReady(Pair(c.first, c.second), this@ColorLoadingTarget)
        primaryColors = c
        cacheKey?.let {
          Cache.storeToCache(c, Cache.Type.RESPONSE, it)
        }
      }
    }
    // Returning false lets Glide still deliver the resource to its target while the colors are
    // worked out in the background.
    return false
  }

  fun createColorDrawable(targetColor: Pair<Int, Int>): Drawable {
    // With no pair yet, the start uses the solid_white_35 resource color and its alpha-adjusted
    // variant.
    val pc = primaryColors ?: ContextCompat.getColor(fragment.requireContext(), R.color.solid_white_35).let {
      PrimaryColors(it, CountFormatter.adjustAlpha(it, 0.7f))
    }
    val start = intArrayOf(pc.colorFirst, pc.colorSecond)
    val startC0 = start[0]
    val startC1 = start[1]
    val drawable = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, start)

    animator?.cancel()
    val argbEvaluator = ArgbEvaluator()
    val a = ValueAnimator.ofFloat(0f, 1f).apply {
      setDuration(300)
      setInterpolator(Interpolators.Instance.interpolator)
      // Each frame blends from the start colors toward the target. At fraction 0.5 each stop is
      // halfway between the two, and the array is set on the drawable again.
      addUpdateListener {
        start[0] =
          argbEvaluator.evaluate(it.animatedFraction, startC0, targetColor.first) as Int
        start[1] =
          argbEvaluator.evaluate(it.animatedFraction, startC1, targetColor.second) as Int
        drawable.colors = start
      }
    }

    // When the fragment lifecycle is destroyed, the fade is stopped and the reference is cleared.
    fragment.lifecycle.doOnDestroy {
      a.cancel()
      animator = null
    }
    a.start()
    animator = a

    return drawable
  }

  fun release() {
  }

  /**
   * The serialized names fix the JSON keys under which the pair is cached.
   */
  data class PrimaryColors(
    @SerializedName("colorFirst")
    val colorFirst: Int,

    @SerializedName("colorSecond")
    val colorSecond: Int
  ) {
    val first get() = colorFirst
    val second get() = colorSecond
  }
}
