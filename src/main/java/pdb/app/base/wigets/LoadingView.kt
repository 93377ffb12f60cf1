/*
 * Draws a spinner of twelve rounded strokes around the view's centre, each stroke more opaque than
 * the one before it, and turns the whole ring by one stroke angle on each animation step. A
 * ValueAnimator runs while the view is attached and visible. It writes the current step into frame
 * and invalidates, and onDraw turns that step into a rotation. startAnimation creates the animator
 * lazily and stopAnimation discards it, so a start after a stop builds a fresh one.
 */
package pdb.app.base.wigets

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator

import androidx.compose.runtime.internal.StabilityInferred

import pdb.app.base.R

import unnamed.DensityUtils
import unnamed.getColorCompat

@StabilityInferred(parameters = 0)
class LoadingView : View {
    private var animator: ValueAnimator? = null
    private var paint = Paint()
    private var frame = 0
    private val segmentCount = 12
    /**
     * 30 degrees for 12 strokes, which is both the gap between strokes and the rotation added per
     * animation step.
     */
    private val angleStep = 360 / segmentCount

    private var size: Int = 0

    private var color: Int = 0

    /**
     * Becomes true on any non-VISIBLE value passed to setVisibility, and nothing in this class
     * sets it back, so showRunnable shows the view only if it was never hidden.
     */
    private var hidden = visibility == GONE
    private val showRunnable = Runnable { if (!hidden) setVisibility(VISIBLE) }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, R.attr.LoadingStyle)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // Size falls back to 32dp and colour to gray_06 when neither the attributes nor the
        // default style supply them, and the typed array is recycled once read.
        with(context.obtainStyledAttributes(attrs, R.styleable.LoadingView, defStyleAttr, R.style.LoadingStyle_Default)) {
            size = getDimensionPixelSize(R.styleable.LoadingView_loading_view_size, DensityUtils.dpToPx(32, context))
            color = getInt(R.styleable.LoadingView_loading_color, context.getColorCompat(R.color.gray_06))
            recycle()
        }
        setupPaint()
    }

    constructor(context: Context, size: Int, color: Int) : super(context) {
        this.size = size
        this.color = color
        setupPaint()
    }

    fun setSize(size: Int) {
        this.size = size
        requestLayout()
    }

    fun setColor(color: Int) {
        this.color = color
        // paint keeps its own copy of the colour from setupPaint, so it has to be updated here
        // too.
        paint.color = color
        invalidate()
    }

    private fun setupPaint() {
        paint.color = color
        paint.isAntiAlias = true
        paint.strokeCap = Paint.Cap.ROUND
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        startAnimation()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopAnimation()
        // Drops any queued showRunnable so it cannot run after the view has left the window.
        removeCallbacks(showRunnable)
    }

    override fun setVisibility(visibility: Int) {
        if (visibility != VISIBLE) hidden = true
        super.setVisibility(visibility)
    }

    private fun startAnimation() {
        // An existing animator is restarted only if it is not already running, and a new one is
        // built only when none exists.
        animator?.let { if (!it.isStarted) animator?.start() } ?: run {
            // The value runs from 0 to 12 linearly over 600 ms and repeats forever, so each step
            // lasts about 50 ms.
            animator = ValueAnimator.ofInt(0, segmentCount).apply {
                addUpdateListener(frameListener)
                duration = 600
                repeatMode = ValueAnimator.RESTART
                repeatCount = ValueAnimator.INFINITE
                interpolator = LinearInterpolator()
                start()
            }
        }
    }

    private fun stopAnimation() {
        animator?.let {
            it.removeUpdateListener(frameListener)
            it.removeAllUpdateListeners()
            it.cancel()
            animator = null
        }
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        if (visibility == VISIBLE) {
            startAnimation()
        } else {
            stopAnimation()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Ignores the measure specs, so the parent's constraints never change the square.
        setMeasuredDimension(size, size)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The saved layer also saves the matrix, so restoreToCount undoes the rotations and
        // translations made in drawSpinner.
        val layer = canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null, Canvas.ALL_SAVE_FLAG)
        drawSpinner(canvas, frame * angleStep)
        canvas.restoreToCount(layer)
    }

    private fun drawSpinner(canvas: Canvas, phase: Int) {
        // For size 96, strokes are 8 px wide and 16 px long and start 44 px above the centre (-48
        // + 4), so the round cap just reaches the edge.
        val strokeWidth = size / 12
        val height = size / 6
        paint.strokeWidth = strokeWidth.toFloat()
        canvas.rotate(phase.toFloat(), (size / 2).toFloat(), (size / 2).toFloat())
        canvas.translate((size / 2).toFloat(), (size / 2).toFloat())
        for (i in 0 until segmentCount) {
            canvas.rotate(angleStep.toFloat())
            // Alpha climbs from 21 for the first stroke to 255 for the twelfth, which gives the
            // fading tail.
            paint.alpha = ((255f * (i + 1) / segmentCount).toInt())
            canvas.translate(0f, (-size / 2 + strokeWidth / 2).toFloat())
            canvas.drawLine(0f, 0f, 0f, height.toFloat(), paint)
            // Moves back to the centre so the next rotation pivots there.
            canvas.translate(0f, (size / 2 - strokeWidth / 2).toFloat())
        }
    }

    private val frameListener = ValueAnimator.AnimatorUpdateListener { animation: ValueAnimator ->
        frame = (animation.animatedValue as Int) % segmentCount
        invalidate()
    }
}
