package pdb.app.user.irl

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import kotlin.math.floor
import unnamed.StoryProgressListener

/**
 * The story progress bar at the top of a feed page: one segment per story, the ones before the
 * current story filled, the current one filled as far as [progress] has gone.
 */
class FeedIndicatorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : View(context, attrs, defStyleAttr), StoryProgressListener {

    private val density = resources.displayMetrics.density
    private val barHeight = 2.5f * density
    private val gap = 4f * density

    private val filledPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.argb(0x33, 0xff, 0xff, 0xff) }
    private val rect = RectF()

    /** Distance of the bars from the top of the view, in pixels. */
    var topOffset: Float = 0f
        set(value) {
            field = value
            invalidate()
        }

    /** Number of stories (segments). */
    var itemCount: Int = 0
        private set

    /** Position in stories: 1.5 is half way through the second story. */
    var progress: Float = 0f
        private set

    fun setColors(filled: Int, track: Int) {
        filledPaint.color = filled
        trackPaint.color = track
        invalidate()
    }

    override fun setItemCount(count: Int) {
        itemCount = count.coerceAtLeast(0)
        invalidate()
    }

    override fun setProgress(value: Float) {
        progress = value.coerceAtLeast(0f)
        invalidate()
    }

    /** Moves to the start of story [position]. */
    fun setProgress(position: Int) = setProgress(position.toFloat())

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val count = itemCount
        if (count <= 0) return
        val segment = (width - paddingLeft - paddingRight - gap * (count - 1)) / count
        if (segment <= 0f) return
        val radius = barHeight / 2
        val current = floor(progress).toInt()
        val fraction = progress - current
        for (i in 0 until count) {
            val left = paddingLeft + i * (segment + gap)
            rect.set(left, topOffset, left + segment, topOffset + barHeight)
            canvas.drawRoundRect(rect, radius, radius, trackPaint)
            val filled = when {
                i < current -> segment
                i == current -> segment * fraction
                else -> 0f
            }
            if (filled > 0f) {
                rect.set(left, topOffset, left + filled, topOffset + barHeight)
                canvas.drawRoundRect(rect, radius, radius, filledPaint)
            }
        }
    }
}
