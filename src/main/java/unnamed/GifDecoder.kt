/*
 * Decodes a GIF from a cached data source into an animated MovieDrawable, returned in a
 * DecodeResult. The factory returns null unless DecodeUtils.isGif accepts the source. Decode reads
 * the stream into a Movie, optionally through GifTransparencySource, then picks a bitmap config.
 * It finally applies the repeat count, animation callbacks and transformation taken from the
 * options' parameters.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.Movie
import coil.drawable.MovieDrawable
import coil.util.animatable2CompatCallbackOf
import coil.util.isHardware
import kotlinx.coroutines.runInterruptible
import okio.BufferedSource
import okio.buffer

class GifDecoder(
    private val source: CacheSnapshot,
    private val options: ImageOptions,
    private val bufferSource: Boolean
) : Fetcher {

    /**
     * runInterruptible lets coroutine cancellation interrupt the blocking stream read.
     */
    override suspend fun decode() = runInterruptible {
        val bufferSource: BufferedSource = if (bufferSource) {
            GifTransparencySource(source.dataSource).buffer()
        } else {
            source.dataSource
        }

        // use closes the source once decoding ends, and error throws IllegalStateException for a
        // null Movie.
        val movie = bufferSource.use { Movie.decodeStream(it.inputStream()) } ?: error("Failed to decode GIF.")

        if (movie.width() <= 0 || movie.height() <= 0) {
            error("Failed to decode GIF.")
        }

        // RGB_565 is chosen only when the movie reports itself opaque and the options allow it,
        // and a hardware config is replaced by ARGB_8888.
        val config = when {
            movie.isOpaque && options.allowRgb565 -> Bitmap.Config.RGB_565
            options.config.isHardware -> Bitmap.Config.ARGB_8888
            else -> options.config
        }
        val drawable = MovieDrawable(movie, config, options.scale)
        val repeatCount = options.parameters.repeatCount()
        // With no repeat count in the parameters, the animation loops forever.
        drawable.setRepeatCount(repeatCount ?: MovieDrawable.REPEAT_INFINITE)

        val beginTime = options.parameters.animationStartCallback()
        val endTime = options.parameters.animationEndCallback()
        if (beginTime != null || endTime != null) {
            drawable.registerAnimationCallback(animatable2CompatCallbackOf(beginTime, endTime))
        }

        drawable.c(options.parameters.animatedTransformation())

        DecodeResult(drawable = drawable, isSampled = false)
    }

    class Factory(private val bufferSource: Boolean = true) : Fetcher.Factory {

        override fun create(
            request: FetchRequest,
            options: ImageOptions,
            callbacks: FetchCallbacks
        ): Fetcher? {
            if (!DecodeUtils.isGif(request.source.dataSource)) return null
            return GifDecoder(request.source, options, bufferSource)
        }

        /**
         * Equality ignores bufferSource, so any two factories compare equal.
         */
        override fun equals(other: Any?) = other is Factory

        override fun hashCode() = this::class.java.hashCode()
    }

    companion object
}
