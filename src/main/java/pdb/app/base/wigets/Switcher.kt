/*
 * Draws a toggle as a pill-shaped track with a circular thumb, both painted in onDraw from one
 * progress value between 0 and 1. That value sets the thumb's position and the track's blend from
 * the unchecked to the checked color. setChecked snaps progress and checked together.
 * setCheckedAnimated sets checked at once and lets a ValueAnimator move progress toward it. The
 * size comes only from the thumb width and the inner padding.
 */
package pdb.app.base.wigets

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.modify.ArgbEvaluator
import pdb.app.base.R
import unnamed.DensityUtils
import unnamed.Interpolators
import unnamed.getColorCompat

/**
 * Toggle switch drawn as a rounded track with a circular thumb sliding between both ends.
 */
class Switcher @JvmOverloads constructor(
  context: Context,
  attributeSet: AttributeSet? = null,
  style: Int = 0
) : View(context, attributeSet, style) {

  /**
   * 0 draws the unchecked end and 1 the checked end; values in between occur only while an
   * animation runs.
   */
  private var progress = 0f
  private var animator: Animator? = null
  private var lastChecked = false
  var checked = false
    private set

  private var thumbWidth = DensityUtils.dpToPx(20, context)

  private var thumbColor = Color.WHITE
  private var checkedTrackColor =
    context.getColorCompat(R.color.pbdgreen_04)
  private var uncheckedTrackColor = context.getColorCompat(R.color.gray_05)

  private val padding = DensityUtils.dpToPx(2, context)
  private val argbEvaluator = ArgbEvaluator.getInstance()

  private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

  init {
    context.obtainStyledAttributes(attributeSet, R.styleable.Switcher).let { ta ->
      thumbWidth = ta.getDimensionPixelSize(R.styleable.Switcher_thumbWidth, thumbWidth)
      thumbColor = ta.getColor(R.styleable.Switcher_thumbColor, thumbColor)
      checkedTrackColor =
        ta.getColor(R.styleable.Switcher_checkedTrackColor, checkedTrackColor)
      uncheckedTrackColor =
        ta.getColor(R.styleable.Switcher_uncheckedTrackColor, uncheckedTrackColor)
      ta.recycle()
    }
    checked = checked
  }

  fun setCheckedAnimated(value: Boolean, animated: Boolean) {
    if (checked == value) {
      return
    }
    if (!animated) {
      setChecked(value)
      return
    }

    checked = value
    if (value) {
      animateToChecked()
    } else {
      animateToUnchecked()
    }
  }

  fun setChecked(value: Boolean) {
    if (checked == value) {
      return
    }

    // Cancel first so that a running animation's updates cannot overwrite the snapped progress.
    animator?.cancel()
    progress = if (value) 1f else 0f
    lastChecked = value
    checked = value
    invalidate()
  }

  fun setColors(thumbColor: Int, activeTrackColor: Int, inactiveTrackColor: Int) {
    this.thumbColor = thumbColor
    this.checkedTrackColor = activeTrackColor
    this.uncheckedTrackColor = inactiveTrackColor
    postInvalidate()
  }

  /**
   * Runs a fixed 150 ms animation whatever the distance. Starting from the current progress lets a
   * reversal midway continue from where the thumb is.
   */
  private fun animateProgress(start: Float, end: Float) {
    val anim = ValueAnimator.ofFloat(start, end).setDuration(150L)
    anim.interpolator = Interpolators.Instance.interpolator
    anim.addUpdateListener {
      progress = it.animatedValue as Float
      invalidate()
    }
    animator = anim
    anim.start()
  }

  /**
   * Moves only the drawn progress and leaves checked unchanged, so callers that need both should
   * use setCheckedAnimated.
   */
  fun animateToChecked() {
    animator?.cancel()
    animateProgress(progress, 1f)
  }

  fun animateToUnchecked() {
    animator?.cancel()
    animateProgress(progress, 0f)
  }

  fun toggle() {
    setCheckedAnimated(!checked, true)
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    animator?.cancel()
    // Snaps progress to the checked state so a reattached view draws the final position rather
    // than a mid-animation frame.
    progress = if (checked.not()) 0f else 1f
  }

  override fun onDraw(canvas: Canvas) {
    // With the default 20 dp thumb and 2 dp inner padding, the track is 24 dp thick, and its 12 dp
    // corner radius makes both ends fully round.
    val trackThickness = (thumbWidth + padding * 2).toFloat()
    val trackRadius = trackThickness / 2f
    val trackColor = argbEvaluator.evaluate(
      progress,
      uncheckedTrackColor,
      checkedTrackColor
    ) as Int
    paint.color = trackColor
    canvas.drawRoundRect(
      paddingStart.toFloat(),
      paddingTop.toFloat(),
      width.toFloat() - paddingEnd,
      paddingTop + trackThickness,
      trackRadius,
      trackRadius,
      paint
    )

    // Thumb
    val startCx = paddingStart + padding + (thumbWidth / 2f)
    val endCx = width - paddingEnd - padding - thumbWidth / 2f

    // With zero view padding and the measured 44 dp width, startCx is 12 and endCx is 32, so
    // progress 0.5 puts the thumb at 22.
    val cx = startCx + (endCx - startCx) * progress
    val cy = paddingTop + trackThickness / 2
    val radius = thumbWidth / 2f
    paint.color = thumbColor
    canvas.drawCircle(cx, cy, radius, paint)
  }

  /**
   * Ignores the measure specs. The width fits two thumbs plus inner padding and the height fits
   * one thumb plus inner padding, which matches the track drawn in onDraw.
   */
  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    setMeasuredDimension(
      paddingStart + paddingEnd + thumbWidth * 2 + padding * 2,
      paddingTop + paddingBottom + thumbWidth +
        padding * 2
    )
  }
}
