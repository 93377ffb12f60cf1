/*
 * Turns an SVG source into a BitmapDrawable inside runInterruptible, so the blocking work can be
 * cancelled. The intrinsic size comes from the viewBox or from the document's own size.
 * computeSize then gives the target bounds, and p31.d gives the scale that fits the image into
 * them. The document is drawn onto a new bitmap, with CSS applied when the options give one.
 * SvgFactory creates this fetcher only for requests that it recognises as SVG.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import kotlin.math.roundToInt
import kotlinx.coroutines.runInterruptible

internal class SvgFetcher(
    private val source: vl2,
    private val options: t94,
    val useViewBounds: Boolean
) : q31 {

    override suspend fun a(): o31 {
        return runInterruptible {
            // The source is closed by use once it has been read into the document object.
            val svg = source.e().use { input ->
                sc5.l(input.inputStream())
            }

            val viewBox = svg.g()
            val intrinsicWidth: Float
            val intrinsicHeight: Float
            // The viewBox size is used only when useViewBounds is set and a viewBox exists.
            // Otherwise h() and f() supply the size.
            if (useViewBounds && viewBox != null) {
                intrinsicWidth = viewBox.width()
                intrinsicHeight = viewBox.height()
            } else {
                intrinsicWidth = svg.h()
                intrinsicHeight = svg.f()
            }

            val (maxWidth, maxHeight) = computeSize(
                intrinsicWidth = intrinsicWidth,
                intrinsicHeight = intrinsicHeight,
                scale = options.n()
            )

            val outWidth: Int
            val outHeight: Int
            // With a positive intrinsic size, the output is the intrinsic size times the scale,
            // truncated to whole pixels. Otherwise the target bounds are rounded. For example, a
            // document with no size and no specified size comes out at 512 by 512.
            if (intrinsicWidth > 0f && intrinsicHeight > 0f) {
                val scale = p31.d(
                    intrinsicWidth,
                    intrinsicHeight,
                    maxWidth,
                    maxHeight,
                    options.n(),
                )
                outWidth = (intrinsicWidth * scale).toInt()
                outHeight = (intrinsicHeight * scale).toInt()
            } else {
                outWidth = maxWidth.roundToInt()
                outHeight = maxHeight.roundToInt()
            }

            // This runs only when there is no viewBox but the size is positive, and it passes the
            // rectangle from 0,0 to intrinsicWidth by intrinsicHeight.
            if (viewBox == null && intrinsicWidth > 0f && intrinsicHeight > 0f) {
                svg.z(0f, 0f, intrinsicWidth, intrinsicHeight)
            }
            svg.B("100%")
            svg.y("100%")

            // The bitmap's pixel format comes from m.d applied to options.f().
            val bitmap = Bitmap.createBitmap(outWidth, outHeight, m.d(options.f()))
            val css: String? = j26.a(options.l())
            // Render options are built only when j26.a returns CSS. Otherwise null is passed to
            // the render call.
            val renderOptions: b55? = css?.let { b55().a(it) }
            svg.r(Canvas(bitmap), renderOptions)

            val result: Drawable = BitmapDrawable(options.g().resources, bitmap)
            o31(result, true)
        }
    }

    private fun computeSize(
        intrinsicWidth: Float,
        intrinsicHeight: Float,
        scale: rd5
    ): Pair<Float, Float> {
        val specifiedSize = options.o()
        // Each axis falls back to 512 on its own. For example, an intrinsic size of 0 by 300 gives
        // 512 by 300.
        if (l.b(specifiedSize)) {
            // 512px fallback when the document has no intrinsic size
            return Pair(
                first = intrinsicWidth.takeIf { it > 0f } ?: 512f,
                second = intrinsicHeight.takeIf { it > 0f } ?: 512f,
            )
        }

        // On this path each dimension comes only from the specified size through m.c with the
        // scale, and the intrinsic size is ignored.
        val width = m.c(specifiedSize.a(), scale)
        val height = m.c(specifiedSize.b(), scale)
        return Pair(width, height)
    }

    class SvgFactory(private val useViewBounds: Boolean = true) : q31.a_2 {
        override fun a(
            request: js5,
            options: t94,
            callbacks: kl2
        ): q31? {
            // Returns null when the request is not recognised as SVG, and no fetcher is made.
            if (!isSvgSource(request)) return null
            return SvgFetcher(request.c(), options, useViewBounds)
        }

        fun isSvgSource(request: js5): Boolean {
            // A request matches if its MIME type is "image/svg+xml" or if e26.a accepts p31.a
            // together with the source.
            return request.b() == "image/svg+xml" ||
                    e26.a(p31.a, request.c().e())
        }

        /**
         * Factories are equal when their useViewBounds flags match, which is consistent with
         * hashCode.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            return other is SvgFactory && useViewBounds == other.useViewBounds
        }

        override fun hashCode(): Int {
            return useViewBounds.hashCode()
        }
    }
}
