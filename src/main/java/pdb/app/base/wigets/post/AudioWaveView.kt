/*
 * Draws a row of rounded vertical bars, one per Wave in the current WaveFactory, whose heights
 * move together as a shared progress value animates. startAnimation runs a reversing 0-to-1
 * animator that writes progress and invalidates. onDraw turns progress into each bar's height,
 * bouncing off maxHeight2 or minHeight2 when a bar would pass them. onMeasure sizes the view from
 * the same factory values and ignores the parent's measure specs. stopAnimation, also called on
 * detach, cancels the animator and returns the bars to their initial heights.
 */
package pdb.app.base.wigets.post

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import unnamed.dp

class AudioWaveView @JvmOverloads constructor(
  context: Context, attributeSet: AttributeSet? = null, style: Int = -1
) : View(context, attributeSet, style) {

  /**
   * Supplies the bar width, gap, height limits and bar list that the view reads on every draw and
   * measure; onDraw clamps against the members ending in 2.
   */
  interface WaveFactory {
    val width: Int
    val gap2: Int
    val minHeight2: Int
    val maxHeight2: Int
    val waves: Array<Wave>
  }

  /**
   * One bar: initHeight is its height at progress 0 and change is how far it moves at progress 1.
   * Only the sign of from is read: zero or more makes the bar grow, negative makes it shrink.
   */
  class Wave(
    val initHeight: Int, val from: Int, val change: Int
  ) {
    /**
     * Value equality over all three fields, consistent with hashCode below.
     */
    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is Wave) return false
      if (initHeight != other.initHeight) return false
      if (from != other.from) return false
      if (change != other.change) return false
      return true
    }

    override fun hashCode(): Int {
      var result = initHeight.hashCode()
      result = 31 * result + from.hashCode()
      result = 31 * result + change.hashCode()
      return result
    }

    override fun toString(): String {
      return "Wave(initH=$initHeight, from=$from, change=$change)"
    }
  }

  /**
   * Width defaults to minHeight, and cornerRadius is half the width, so a bar at minimum height is
   * drawn as a circle.
   */
  class DefaultWaveFactory(
    private val maxHeight: Int = dp(15),
    private val minHeight: Int = dp(2),
    override val width: Int = minHeight,
    private val gap: Int = dp(4)
  ) : WaveFactory {

    override val maxHeight2: Int
      get() = maxHeight

    override val minHeight2: Int
      get() = minHeight

    override val gap2: Int
      get() = gap

    override val waves: Array<Wave> = arrayOf(
      Wave(dp(14), -1, dp(24)), // 0v
      Wave(dp(8), -1, dp(12)),  // 0v
      Wave(dp(6), 0, dp(18)),   // 0-
      Wave(dp(15), -1, dp(26)), // 0v
      Wave(dp(7), 0, dp(16)),   // 0-
      Wave(dp(4), 0, dp(22)),   // 0-
      Wave(dp(14), -1, dp(24)), // 0v
      Wave(dp(3), 0, dp(24)),   // 0-
      Wave(dp(14), -1, dp(24)), // 0v
      Wave(dp(4), 0, dp(22)),   // 0-
    )
  }

  /**
   * Animated between 0 and 1 by startAnimation; writing it directly takes effect only at the next
   * redraw.
   */
  var progress = 0f
  /**
   * Kept so that a new start or a stop cancels the running animator first, leaving a single writer
   * of progress.
   */
  private var animator: Animator? = null

  // init data
  private val itemWidth get() = waveFactory.width
  /**
   * These getters reread waveFactory on every access, so a replaced factory is used at the next
   * draw.
   */
  private val gap get() = waveFactory.gap2
  private val maxHeight get() = waveFactory.maxHeight2
  private val minHeight get() = waveFactory.minHeight2
  private val wavesInitHeight get() = waveFactory.waves
  var waveFactory: WaveFactory = DefaultWaveFactory()
    set(value) {
      field = value
      invalidate()
    }
  /**
   * Computed once at construction from the factory present at that moment.
   */
  private val cornerRadius = itemWidth / 2f
  var color = Color.WHITE
    set(value) {
      // The paint holds the colour that is actually drawn, so it must change together with the
      // field.
      paint.color = value
      field = value
    }

  // runtime fields
  private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
    color = this@AudioWaveView.color
  }

  private fun updateProgress(it: ValueAnimator) {
    progress = (it.animatedValue as Float)
    invalidate()
  }

  fun startAnimation() {
    animator?.cancel()
    // Runs from 0 to 1 in 600 ms, then from 1 back to 0, repeating at constant speed, so the bars
    // rise and fall in a loop until cancelled.
    animator = ValueAnimator.ofFloat(0f, 1f).apply {
      addUpdateListener(::updateProgress)
      duration = 600
      repeatCount = ValueAnimator.INFINITE
      repeatMode = ValueAnimator.REVERSE
      interpolator = LinearInterpolator()
    }.apply { start() }
  }

  fun stopAnimation() {
    animator?.cancel()
    // Resetting to 0 restores the initial heights; the redraw is skipped when progress is already
    // 0.
    if (progress != 0f) {
      progress = 0f
      invalidate()
    }
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    // Stops the infinite animator so it does not keep running for a view that is no longer shown.
    stopAnimation()
  }

  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)
    val centerY = height / 2f

    // Bars are laid out from x = 0 with a stride of bar width plus gap, and each is centred
    // vertically on the view.
    wavesInitHeight.forEachIndexed { index, wave ->
      val left = index * (itemWidth + gap).toFloat()
      // Growing bar, e.g. initHeight 6, change 18, maxHeight 15, progress 1: 6 + 18 = 24 is 9 over
      // the limit, so the bar is drawn at 15 - 9 = 6.
      val height = if (wave.from >= 0) {
        val animatedHeight = wave.initHeight + wave.change * progress
        if (animatedHeight > maxHeight) maxHeight - (animatedHeight - maxHeight)
        else animatedHeight
      } else {
        // Shrinking bar, e.g. initHeight 14, change 24, minHeight 2, progress 1: 14 - 24 = -10 is
        // 12 under the limit, so the bar is drawn at 2 + 12 = 14.
        val animatedHeight = wave.initHeight - wave.change * progress
        if (animatedHeight < minHeight) minHeight - (animatedHeight - minHeight)
        else animatedHeight
      }

      canvas.drawRoundRect(
        left,
        centerY - height / 2,
        left + itemWidth,
        centerY + height / 2,
        cornerRadius,
        cornerRadius,
        paint
      )
    }
  }

  /**
   * For example, with 10 waves the width is 10 bar widths plus 9 gaps, and the height is the
   * maximum bar height.
   */
  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    setMeasuredDimension(
      waveFactory.waves.size * waveFactory.width + ((waveFactory.waves.size - 1) * waveFactory.gap2),
      waveFactory.maxHeight2 // height
    )
  }
}
