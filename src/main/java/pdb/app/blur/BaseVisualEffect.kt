/*
 * Base for effects that write one bitmap into another using a single Canvas and Paint kept for
 * reuse, so calls on one instance must not overlap. applyEffect renders directly when input and
 * output are the same bitmap or the same size, and otherwise scales the input into the output
 * first and then renders the output in place.
 */
package pdb.app.blur

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter

abstract class BaseVisualEffect : ParcelableVisualEffect() {

    protected val canvas = Canvas()

    protected val paint = Paint()

    /**
     * Clears no flags and sets anti-aliasing and bitmap filtering; it is installed only for
     * anti-aliased draws.
     */
    protected val drawFilter = PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)

    abstract fun renderInto(inputBitmap: Bitmap, outputBitmap: Bitmap)

    override fun applyEffect(inputBitmap: Bitmap, outputBitmap: Bitmap) {
        if (inputBitmap === outputBitmap) {
            renderInto(inputBitmap, outputBitmap)
        } else if (inputBitmap.width == outputBitmap.width && inputBitmap.height == outputBitmap.height) {
            renderInto(inputBitmap, outputBitmap)
        } else {
            // A 400x300 input and a 100x75 output scale by 0.25 on both axes, with no smoothing.
            drawScaledInto(inputBitmap, outputBitmap, false)
            renderInto(outputBitmap, outputBitmap)
        }
    }

    protected fun drawScaledInto(inputBitmap: Bitmap, outputBitmap: Bitmap, antiAlias: Boolean) {
        drawWith(outputBitmap, antiAlias) { canvas, paint ->
            canvas.scale(
                outputBitmap.width / inputBitmap.width.toFloat(),
                outputBitmap.height / inputBitmap.height.toFloat(),
            )
            canvas.drawBitmap(inputBitmap, 0f, 0f, paint)
        }
    }

    protected fun drawWith(
        bitmap: Bitmap,
        antiAlias: Boolean,
        action: (Canvas, Paint) -> Unit,
    ) {
        if (antiAlias) {
            canvas.drawFilter = drawFilter
            paint.isAntiAlias = true
        } else {
            canvas.drawFilter = null
            paint.isAntiAlias = false
        }
        canvas.setBitmap(bitmap)
        val count = canvas.save()
        action(canvas, paint)
        canvas.restoreToCount(count)
        // Unbinding and resetting leave the shared canvas and paint neutral for the next call.
        canvas.setBitmap(null)
        canvas.drawFilter = null
        paint.isAntiAlias = false
    }

    override fun recycle() {
        canvas.drawFilter = null
        canvas.setBitmap(null)
        paint.reset()
    }
}
