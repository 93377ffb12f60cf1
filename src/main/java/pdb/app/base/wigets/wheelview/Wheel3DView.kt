/*
 * Draws wheel-picker items as if printed on a cylinder turning about the horizontal axis. For each
 * item, drawItem turns its vertical distance from the current index into an angle on a circle
 * whose radius is half the padded height. From that angle it derives depth, fade, tilt and
 * projected offset, and hands them to drawRotatedText, which builds a Camera matrix and
 * concatenates it onto the canvas. An item crossing the middle clip band is drawn twice: once with
 * the selected paint inside the band and once with the normal paint in the top or bottom band, so
 * its style changes exactly at the band edge.
 */
package pdb.app.base.wigets.wheelview

import android.content.Context
import android.graphics.Camera
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.util.AttributeSet
import kotlin.math.PI
import kotlin.math.absoluteValue
import kotlin.math.cos
import kotlin.math.sin

class Wheel3DView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : WheelView(context, attrs) {
    /**
     * The [Camera] to generating rotation matrix.
     */
    private val camera = Camera()

    /**
     * [Matrix] for camera's output.
     */
    private val matrix = Matrix()

    override fun drawItem(
        canvas: Canvas, position: Int,
        offsetY: Int
    ) {
        val text = getItemText(position) ?: return
        // Radius of the cylinder: half the padded height.
        val viewHeight = (height - paddingTop - paddingBottom) / 2
        val y: Int = (position - mScroller.getCurrentIndex()) * mItemHeight - offsetY
        // Skips items farther along the arc than a quarter turn, which would face away from the
        // viewer.
        if (y.absoluteValue > viewHeight * PI / 2) return

        val originalTextHalfWidth = mClipRectMiddle!!.centerX()
        val originalTextHalfHeight = mClipRectMiddle!!.centerY()
        // With radius 200 and y 100, the angle is 0.5 rad, giving z about 24.5, alpha about 223,
        // degree about -28.6 and translateY about 95.9.
        val z = viewHeight * (1 - cos(-y.toDouble() / viewHeight))
        // The selected copy is nudged right by 5% of the text size.
        val shiftX = textSize * 0.05f
        val alpha = (255 * cos(-y.toDouble() / viewHeight)).toInt()
        val degree = Math.toDegrees((-y.toDouble() / viewHeight)).toFloat()
        val translateY = (viewHeight * sin(y.toDouble() / viewHeight)).toFloat()
        // Item below the centre but overlapping the middle band: the selected copy is clipped to
        // the middle, the faded copy to the bottom.
        if (y in 1..mItemHeight - 1) {
            canvas.save()
            canvas.translate(shiftX, 0f)
            canvas.clipRect(mClipRectMiddle!!)
            drawRotatedText(
                canvas,
                text,
                originalTextHalfWidth.toFloat(),
                originalTextHalfHeight.toFloat(),
                0f,
                translateY,
                z.toFloat(),
                degree,
                mSelectedTextPaint
            )
            canvas.restore()
            mTextPaint.alpha = alpha
            canvas.save()
            canvas.clipRect(mClipRectBottom!!)
            drawRotatedText(
                canvas,
                text,
                originalTextHalfWidth.toFloat(),
                originalTextHalfHeight.toFloat(),
                0f,
                translateY,
                z.toFloat(),
                degree,
                mTextPaint
            )
            canvas.restore()
        } else if (y >= mItemHeight) {
            mTextPaint.alpha = alpha
            canvas.save()
            canvas.clipRect(mClipRectBottom!!)
            drawRotatedText(
                canvas,
                text,
                originalTextHalfWidth.toFloat(),
                originalTextHalfHeight.toFloat(),
                0f,
                translateY,
                z.toFloat(),
                degree,
                mTextPaint
            )
            canvas.restore()
        } else if (y in (-mItemHeight + 1)..-1) {
            canvas.save()
            canvas.translate(shiftX, 0f)
            canvas.clipRect(mClipRectMiddle!!)
            drawRotatedText(
                canvas,
                text,
                originalTextHalfWidth.toFloat(),
                originalTextHalfHeight.toFloat(),
                0f,
                translateY,
                z.toFloat(),
                degree,
                mSelectedTextPaint
            )
            canvas.restore()
            mTextPaint.alpha = alpha
            canvas.save()
            canvas.clipRect(mClipRectTop!!)
            drawRotatedText(
                canvas,
                text,
                originalTextHalfWidth.toFloat(),
                originalTextHalfHeight.toFloat(),
                0f,
                translateY,
                z.toFloat(),
                degree,
                mTextPaint
            )
            canvas.restore()
        } else if (y <= -mItemHeight) {
            mTextPaint.alpha = alpha
            canvas.save()
            canvas.clipRect(mClipRectTop!!)
            drawRotatedText(
                canvas,
                text,
                originalTextHalfWidth.toFloat(),
                originalTextHalfHeight.toFloat(),
                0f,
                translateY,
                z.toFloat(),
                degree,
                mTextPaint
            )
            canvas.restore()
        } else {
            // A y of 0 lands here, so a centred item is drawn only with the selected paint.
            canvas.save()
            canvas.translate(shiftX, 0f)
            canvas.clipRect(mClipRectMiddle!!)
            drawRotatedText(
                canvas,
                text,
                originalTextHalfWidth.toFloat(),
                originalTextHalfHeight.toFloat(),
                0f,
                translateY,
                z.toFloat(),
                degree,
                mSelectedTextPaint
            )
            canvas.restore()
        }
    }

    override fun getPrefHeight(): Int {
        // Height at which the visible half circle holds mItemCount items: the arc π·r equals
        // mItemCount·mItemHeight, so 2r = 2·count·height/π; 5 items of 40 give about 127 plus
        // padding.
        return paddingTop + paddingBottom + (2 * mItemCount * mItemHeight / PI).toInt()
    }

    fun drawRotatedText(
        canvas: Canvas, text: CharSequence, x: Float, y: Float,
        translateX: Float, translateY: Float, translateZ: Float, degree: Float, paint: Paint
    ) {
        // The camera is saved and restored so each call starts unrotated; the shared matrix is
        // overwritten by getMatrix.
        camera.save()
        camera.translate(translateX, 0f, translateZ)
        camera.rotateX(degree)
        camera.getMatrix(matrix)
        camera.restore()
        val newY = y + translateY
        // Moves the rotation pivot to (x, newY), so the text turns around its own centre rather
        // than the canvas origin.
        matrix.preTranslate(-x, -newY)
        matrix.postTranslate(x, newY)
        val fontMetrics = paint.fontMetrics
        // Half the sum of top and bottom is the offset of the text centre from the baseline;
        // subtracting it centres the glyphs on newY.
        val baseline: Int = ((fontMetrics.top + fontMetrics.bottom) / 2).toInt()
        // Changes the canvas matrix without restoring it, so callers wrap each call in save and
        // restore.
        canvas.concat(matrix)
        canvas.drawText(text, 0, text.length, x, newY - baseline, paint)
    }
}
