/*
 * Shows a text label in a padded box and, while loading is true, hides the text and draws a
 * twelve-tick spinner over the box instead. The constructor reads text styling from
 * LoadingTextView attributes, and spinner size and color from LoadingView attributes, falling back
 * to a theme attribute and a default style. Setting loading dims the background and starts a
 * repeating ValueAnimator; its frame index sets the spinner's rotation in dispatchDraw. Attach,
 * detach and visibility changes start or stop the animator, but only while loading is true.
 */
package pdb.app.base.wigets

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import androidx.annotation.ColorInt
import androidx.core.content.res.use
import pdb.app.base.R
import unnamed.clipToRoundedOutlineDp
import unnamed.dpToPx
import unnamed.getColorCompat
import unnamed.spToPxInt

open class LoadingTextView : FrameLayout {
    val textView = PBDTextView(context)

    private var currentFrame: Int = 0
    private var animator: ValueAnimator? = null
    private var paint = Paint()
    private val frameCount: Int = 12
    val angleStep: Int = 360 / frameCount
    private var hiddenByUser = visibility == GONE

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attr: AttributeSet?) : this(context, attr, R.attr.LoadingStyle)

    constructor(context: Context, attr: AttributeSet?, defStyleAttr: Int) : super(
        context, attr, defStyleAttr
    ) {
        context.obtainStyledAttributes(attr, R.styleable.LoadingTextView).use {
            // When true, which is the default, this applies 12 dp horizontal and 4 dp vertical
            // padding and the green background.
            val setupDefault = it.getBoolean(R.styleable.LoadingTextView_ltvSetupDefault, true)
            val textSize = it.getDimensionPixelSize(
                R.styleable.LoadingTextView_ltvTextSize, (14).spToPxInt(context)
            )
            val textColor = it.getColor(
                R.styleable.LoadingTextView_ltvTextColor, context.getColorCompat(R.color.solid_white_98)
            )
            val radius = it.getInt(R.styleable.LoadingTextView_ltvRadius, -1)
            val text = it.getString(R.styleable.LoadingTextView_ltvText)
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize.toFloat())
            textView.setTextColor(textColor)
            clipToRoundedOutlineDp(radius)
            textView.text = text
            if (setupDefault) {
                val verticalPadding = 4.dpToPx(context)
                val horizontalPadding = 12.dpToPx(context)
                setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)
                setBackgroundResource(R.color.pbdgreen_04)
            }
        }
        addView(textView, LayoutParams(-2, -2).apply {
            gravity = Gravity.CENTER
        })
        // spinner
        context.obtainStyledAttributes(attr, R.styleable.LoadingView, defStyleAttr, R.style.LoadingStyle_Default)
            .use {
                // This read uses defStyleAttr and LoadingStyle_Default, so a theme or style can
                // supply the size (32 dp otherwise) and the color (white otherwise).
                size = it.getDimensionPixelSize(R.styleable.LoadingView_loading_view_size, 32.dpToPx(context))
                color = it.getInt(R.styleable.LoadingView_loading_color, Color.WHITE)
            }

        updatePaint()
    }

    var loading = false
        set(value) {
            // Acts only on a real change, so setting the same value twice does not restart the
            // spinner.
            val changed = field != value
            field = value
            if (changed) {
                // INVISIBLE keeps the text's space, so the box keeps its size while the spinner
                // shows.
                textView.visibility = if (value) INVISIBLE else VISIBLE
                if (value) {
                    // mutate() confines the alpha change to this view's drawable; 76 of 255 dims
                    // it to about 30%.
                    background?.mutate()?.alpha = 76
                    startSpinner()
                } else {
                    background?.mutate()?.alpha = 255
                    stopSpinner()
                }
            }
        }

    private var size = 0

    private var color = 0

    fun setSize(size: Int) {
        this.size = size
        requestLayout()
    }

    fun setColor(color: Int) {
        this.color = color
        paint.color = color
        invalidate()
    }

    private fun drawSpinner(canvas: Canvas, offsetAngle: Int) {
        // Capped at the height inside the padding. For size 32 px, ticks are 2 px wide and 5 px
        // long; integer division drops the remainder.
        val size = Math.min(height - paddingTop - paddingBottom, size)
        val strokeLength = size / 12
        val lineLength = size / 6

        paint.strokeWidth = strokeLength.toFloat()
        canvas.rotate(offsetAngle.toFloat(), (width / 2).toFloat(), (height / 2).toFloat())
        canvas.translate((width / 2).toFloat(), (height / 2).toFloat())

        for (i in 0 until frameCount) {
            canvas.rotate(angleStep.toFloat())
            // Each tick turns a further 30 degrees, and its alpha rises from 21 to 255, so a
            // fading trail follows the brightest tick.
            paint.alpha = ((i + 1) * 255f / frameCount).toInt()
            // Moves out to the rim, draws the tick inward, then moves back so the next rotation
            // again pivots on the centre.
            canvas.translate(0f, (-size / 2 + strokeLength / 2).toFloat())
            canvas.drawLine(0f, 0f, 0f, lineLength.toFloat(), paint)
            canvas.translate(0f, (size / 2 - strokeLength / 2).toFloat())
        }
    }

    private fun updatePaint() {
        paint.color = color
        paint.isAntiAlias = true
        paint.strokeCap = Paint.Cap.ROUND
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        if (loading) {
            // Drawn after the children so it sits over the hidden text. Restoring the layer keeps
            // the rotations and translations from affecting later drawing.
            val saved = canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null, Canvas.ALL_SAVE_FLAG)
            drawSpinner(canvas, currentFrame * angleStep)
            canvas.restoreToCount(saved)
        }
    }

    private fun startSpinner() {
        animator = animator.let {
            if (it == null) {
                // Frames 0 to 11 every 600 ms, linear and repeating, so the spinner steps 30
                // degrees roughly every 50 ms.
                val newAnimator = ValueAnimator.ofInt(0, frameCount - 1).apply {
                    addUpdateListener(updateListener)
                    duration = 600
                    repeatMode = ValueAnimator.RESTART
                    repeatCount = ValueAnimator.INFINITE
                    interpolator = LinearInterpolator()
                    start()
                }
                newAnimator
            } else {
                if (!it.isStarted) it.start()
                it
            }
        }
    }

    private fun stopSpinner() {
        // Nulling the animator makes the next startSpinner build a fresh one with the listener
        // attached again.
        animator?.let {
            it.removeUpdateListener(updateListener)
            it.removeAllUpdateListeners()
            it.cancel()
            animator = null
        }
    }

    private fun onAnimationUpdate(animation: ValueAnimator) {
        // dispatchDraw turns this frame into an angle of currentFrame × angleStep.
        currentFrame = animation.animatedValue as Int
        invalidate()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Together with the detach and visibility overrides, this keeps the animator running only
        // while the view is attached, visible and loading.
        if (loading) startSpinner()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (loading) {
            stopSpinner()
            removeCallbacks(hideDelayedRunnable)
        }
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        if (loading) {
            if (visibility == View.VISIBLE)
                startSpinner()
            else stopSpinner()
        }
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        alpha = if (enabled) 1f else 0.3f
    }

    fun setText(charSequence: CharSequence?) {
        textView.text = charSequence
    }

    fun setTextColor(@ColorInt color: Int) {
        // Also recolors the spinner, unlike setColor, which leaves the text unchanged.
        textView.setTextColor(color)
        this.color = color
        paint.color = color
        invalidate()
    }

    /**
     * A single listener instance, so stopSpinner removes the same object that startSpinner added.
     */
    private val updateListener = ValueAnimator.AnimatorUpdateListener {
        onAnimationUpdate(it)
    }

    override fun setVisibility(visibility: Int) {
        if (visibility != VISIBLE) hiddenByUser = true
        super.setVisibility(visibility)
    }

    private val hideDelayedRunnable = Runnable {
        if (!hiddenByUser)
            visibility = VISIBLE
    }
}
