/*
 * A two-tab strip that doubles as a drag handle for its parent view, moving the parent's Y between
 * a lower peek position (bottomY) and a higher expanded position (topY). dispatchTouchEvent
 * watches every gesture: once vertical travel passes the slop it intercepts, moves the parent
 * within that range, and on release animates to expand or collapse based on velocity and position.
 * Progress is reported as (bottomY - y) / (bottomY - topY) through expendProgressListener, while
 * applyExpend commits the expended flag and fires onExpendChanged when an animation ends. baseY
 * and topY stay 0 until attachAfterLayout's pre-draw pass computes them, so drags and animations
 * only make sense after that. Tab taps recolor the texts, notify tabClickListener and expand, and
 * dispatchDraw paints a rounded indicator under the selected tab.
 */
package pdb.app.user.profile

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.widget.LinearLayout
import android.widget.TextView

import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.view.OneShotPreDrawListener

import unnamed.AnimationInterpolators
import unnamed.dpToPx
import unnamed.dpToPxF
import unnamed.formatCount
import unnamed.getColorCompat

@StabilityInferred(parameters = 0)
class ProfilePeekTabLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = -1) : LinearLayout(context, attrs, defStyleAttr) {

  /**
   * Receives (tabOneSelected, selectionMade); the second value is true after a tap through
   * selectTab and false after updateCounts.
   */
  var tabClickListener: ((Boolean, Boolean) -> Unit)? = null

  /** 展开状态变化回调 */
  var onExpendChanged: ((Boolean) -> Unit)? = null

  /** 拖拽/控件同步时的实时进度回调（0=peek, 1=expand） */
  var expendProgressListener: ((Float) -> Unit)? = null

  val isTabOneSelected: Boolean
    get() = tabOneSelected

  private var baseY = 0f
  private var topY = 0f
  /**
   * Pixels that raise the peek position above baseY; set through setOffset.
   */
  private var offset = 0
  private var expended = false
  /**
   * Set true only by animateToPeek and cleared by applyExpend.
   */
  private var animating = false
  val isExpended: Boolean get() = expended

  /**
   * Set by animateExpand and selectTab; nothing in this class resets it.
   */
  var hasManualTap = false
    private set
  private var animator: Animator? = null

  /**
   * With baseY 1300 and offset 100, the parent rests at 1200 when peeking.
   */
  private val bottomY: Float get() = baseY - offset

  // Draw indicator
  private var tabOneWording: String? = null
  private var tabOneLeftX = 0f
  private var tabOneRightX = 0f
  private var tabTwoLeftX = 0f
  private var tabTwoRightX = 0f
  private var indicatorTop = 0f

  // Touch
  private var dragging = false
  private var touchStartY = 0f
  private var dragStartY = 0f
  private var velocityTracker: VelocityTracker? = null
  private var activePointerId = -1
  private val indicatorGap: Int = dpToPx(4, context)
  private val indicatorRadius: Float = dpToPxF(1, context)
  /**
   * Vertical distance from the down point that a finger must travel before a drag begins.
   */
  private val touchSlop: Float = dpToPxF(12, context)
  private val maxFlingVelocity = ViewConfiguration.get(context).scaledMaximumFlingVelocity.toFloat()

  private val selectedColor = context.getColorCompat(pdb.app.base.R.color.gray_02)
  private val unselectedColor = context.getColorCompat(pdb.app.base.R.color.gray_04)
  /**
   * Whether the current selection came from a user tap; updateCounts clears it so the next
   * programmatic selection reports false.
   */
  private var selectionMade = true
  private var tabOneSelected = true
  private val indicatorPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
    color = context.getColorCompat(pdb.app.base.R.color.pbdgreen_04)
  }

  private val tabOneTitle: TextView
  private val tabOneCount: TextView
  private val divider: View
  private val tabTwoTitle: TextView
  private val tabTwoCount: TextView

  init {
    LayoutInflater.from(context).inflate(pdb.app.user.R.layout.view_profile_tab, this, true)
    // The casts depend on the inflated layout's child order: title one, count one, divider, title
    // two, count two.
    tabOneTitle = getChildAt(0) as TextView
    tabOneCount = getChildAt(1) as TextView
    divider = getChildAt(2)
    tabTwoTitle = getChildAt(3) as TextView
    tabTwoCount = getChildAt(4) as TextView

    tabOneTitle.maxLines = 1
    tabOneTitle.ellipsize = TextUtils.TruncateAt.MIDDLE
    tabTwoTitle.maxLines = 1
    tabTwoTitle.ellipsize = TextUtils.TruncateAt.MIDDLE
    // Caps tab one's title at half the screen width, so the middle ellipsis leaves room for tab
    // two.
    tabOneTitle.maxWidth = (resources.displayMetrics.widthPixels * 0.5).toInt()

    tabOneTitle.setOnClickListener { selectTab(true) }
    tabOneCount.setOnClickListener { selectTab(true) }
    tabOneTitle.setTextColor(selectedColor)
    tabOneCount.setTextColor(selectedColor)

    tabTwoTitle.setTextColor(unselectedColor)
    tabTwoCount.setTextColor(unselectedColor)
    tabTwoTitle.setOnClickListener { selectTab(false) }
    tabTwoCount.setOnClickListener { selectTab(false) }
  }

  /**
   * The cast fails unless the strip sits inside a View parent, and every position and animation
   * method goes through it.
   */
  fun getParentView(): View = parent as View

  /**
   * 一次性更新人格标签页的 UI 状态：文字、计数、颜色、选中状态。
   * @param animated true 时根据哪个可用来自动选择 tab；false 时不改变选中状态。
   * count < 0 表示该标签页不可用
   */
  fun updateCounts(one: Int, two: Int, animated: Boolean = true) {
    tabOneCount.text = one.formatCount()
    tabTwoCount.text = two.formatCount()

    // A negative count hides tab two entirely, while a negative tab one stays visible but
    // disabled, with a suffix added to its title.
    if (two < 0) {
      tabTwoTitle.visibility = View.GONE
      tabTwoCount.visibility = View.GONE
    } else {
      tabTwoTitle.visibility = View.VISIBLE
      tabTwoCount.visibility = View.VISIBLE
    }
    if (one < 0) {
      tabOneTitle.isEnabled = false
      tabOneCount.isEnabled = false
      tabOneCount.visibility = View.GONE
      val wording =
        (tabOneWording ?: context.getString(pdb.app.wording.R.string.profile_personality_tab)) +
          context.getString(pdb.app.wording.R.string.not_open_with_brace)
      tabOneTitle.text = wording
    } else {
      tabOneCount.visibility = View.VISIBLE
      tabOneCount.isEnabled = true
      tabOneTitle.isEnabled = true
      tabOneTitle.text = if (tabOneWording != null) tabOneWording else context.getString(pdb.app.wording.R.string.profile_personality_tab)
    }

    selectionMade = false

    // Tab one wins when both are available, and nothing changes when both counts are negative;
    // setTabOneSelected calls tabClickListener even if the selection stays the same.
    if (animated) {
      if (one >= 0) {
        setTabOneSelected(true)
      } else if (two >= 0) {
        setTabOneSelected(false)
      }
    }
  }

  /**
   * 设置人格标签页标题文字。
   * 不操作选中状态，不触发 pager 通知。
   */
  fun setTabOneWording(wording: String) {
    tabOneTitle.text = wording
    this.tabOneWording = wording
  }

  /**
   * 按进度（0=peek, 1=expand）设置父容器位置，并通知进度监听。
   */
  fun applyProgress(progress: Float) {
    // Linear interpolation: with bottomY 1200 and topY 400, progress 0.5 puts the parent at 800.
    getParentView().y = bottomY - (bottomY - topY) * progress
    expendProgressListener?.invoke(progress)
  }

  /**
   * 设置第二个标签页标题文字。
   * 不操作选中状态，不触发 pager 通知。
   */
  fun setTabTwoWording(wording: String) {
    tabTwoTitle.text = wording
  }
  /**
   * How far the parent currently sits above the peek position, in px.
   */
  val offsetY: Float
    get() = bottomY - getParentView().y
  /**
   * Moves only the peek target, not the parent, so the progress it reports is recomputed against
   * the new range.
   */
  fun setOffset(px: Int) {
    offset = px
    notifyProgress()
  }

  /** 手动展开/收起（带动画） */
  fun setExpendAnimated(expend: Boolean) {
    // Flips expended before a collapse starts. An expand is committed by the end listener's
    // applyExpend.
    if (expended == expend) return
    if (!expend) applyExpend(expend)
    if (expend) animateExpand() else animateCollapse()
  }

  /**
   * 在 root 下一次绘制前计算坐标。
   */
  fun attachAfterLayout(root: View, bar: View) {
    // The listener removes itself after its first call, so each attach call computes the
    // coordinates only once.
    OneShotPreDrawListener.add(root) {
      initCoordinates(root, bar)
    }
  }

  private fun initCoordinates(root: View, bar: View) {
    try {
      val rootLoc = IntArray(2)
      root.getLocationOnScreen(rootLoc)

      // baseY = peek 位置（容器 top + pill 距屏幕顶 65%）
      val screenHeight = bar.getHeight()
      // Both positions come from the root's screen top plus a share of the bar's height: a root at
      // 100 with a bar 1000 high gives baseY 750 and topY 300.
      baseY = (rootLoc[1] + screenHeight * 0.65f)
      topY = (rootLoc[1] + screenHeight * 0.20f)

      notifyProgress()
    } catch (_: Exception) {
      // 忽略坐标初始化异常
    }
  }

  fun animateToPeek(duration: Long = 300L) {
    // Cancelling a running animator also fires its onAnimationEnd, so the previous animation's
    // applyExpend runs before this one starts.
    animator?.cancel()
    val v = getParentView()
    // Targets bottomY; the end listener commits expended = false.
    animator = ObjectAnimator.ofFloat(v, View.Y, v.y, bottomY).apply {
      interpolator = AnimationInterpolators.defaultInterpolator()
      this.duration = duration
      addUpdateListener { notifyProgress() }
      addListener(object : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {}
        override fun onAnimationEnd(animation: Animator) {
          applyExpend(false)
        }
        override fun onAnimationCancel(animation: Animator) {}
        override fun onAnimationRepeat(animation: Animator) {}
      })
      animating = true
      start()
    }
  }

  /**
   * Targets topY; expended becomes true only when the animation ends, so the state does not change
   * while the parent is moving.
   */
  fun animateExpand(duration: Long = 300L) {
    hasManualTap = true
    animator?.cancel()
    val v = getParentView()
    animator = ObjectAnimator.ofFloat(v, View.Y, v.y, topY).apply {
      interpolator = AnimationInterpolators.defaultInterpolator()
      this.duration = duration
      addUpdateListener {
        notifyProgress()
      }
      addListener(object : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {}
        override fun onAnimationEnd(animation: Animator) {
          applyExpend(true)
        }
        override fun onAnimationCancel(animation: Animator) {}
        override fun onAnimationRepeat(animation: Animator) {}
      })
      start()
    }
  }

  /**
   * Mirrors animateExpand but targets bottomY and commits false when it ends.
   */
  fun animateCollapse(duration: Long = 300L) {
    animator?.cancel()
    val v = getParentView()
    animator = ObjectAnimator.ofFloat(v, View.Y, v.y, bottomY).apply {
      interpolator = AnimationInterpolators.defaultInterpolator()
      this.duration = duration
      addUpdateListener { notifyProgress() }
      addListener(object : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {}
        override fun onAnimationEnd(animation: Animator) {
          applyExpend(false)
        }
        override fun onAnimationCancel(animation: Animator) {}
        override fun onAnimationRepeat(animation: Animator) {}
      })
      start()
    }
  }

  /**
   * Always clears animating but fires callbacks only on a real change; an expand also pushes a
   * final progress of 1f.
   */
  private fun applyExpend(newValue: Boolean) {
    animating = false
    if (expended != newValue) {
      expended = newValue
      onExpendChanged?.invoke(expended)
      // 展开时发一次 1f 通知
      if (expended) {
        expendProgressListener?.invoke(1f)
      }
    }
  }

  /** 标记动画中 */
  val isAnimating: Boolean get() = animating

// ── Touch ──

  override fun onInterceptHoverEvent(event: MotionEvent): Boolean {
    // Once a drag has begun, the strip takes the remaining events from the tab children, so their
    // click listeners do not fire.
    return dragging
  }

  override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
    return dragging
  }

  override fun onTouchEvent(event: MotionEvent): Boolean {
    // Consuming every event keeps the gesture's moves and releases arriving here after the down.
    return true
  }

  override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
    // With both tabs disabled, every touch is swallowed: no drag and no tap.
    if (tabOneTitle.isEnabled == false && tabTwoTitle.isEnabled == false) return true
    val ani = animator
    // Touches that arrive during an animation are dropped, so a drag cannot start midway through
    // one.
    if (ani != null && ani.isRunning) {
      return true
    }
    when (ev.action) {
      MotionEvent.ACTION_DOWN -> {
        touchStartY = ev.y
        dragging = false
        velocityTracker?.recycle()
        velocityTracker = VelocityTracker.obtain()
        activePointerId = -1
      }
    }
    velocityTracker?.addMovement(ev)
    when (ev.action) {
      MotionEvent.ACTION_MOVE -> {
        if (Math.abs(touchStartY - ev.y) > touchSlop) {
          // dragStartY is captured as the slop is crossed, so the parent starts following from
          // there without jumping by the slop distance.
          if (!dragging) dragStartY = ev.y
          dragging = true
          activePointerId = ev.getPointerId(ev.actionIndex)
        }
        if (dragging) {
          val v = getParentView()
          // ev.y is local to this view, which moves with the parent, so it only reflects drift
          // since the last move: parent at 800, dragStartY 20 and ev.y 35 move it to 815.
          var newY = v.y + (ev.y - dragStartY)
          // Clamps the parent within the range, so progress stays between 0 and 1 while dragging.
          if (newY <= topY) {
            newY = topY
          } else if (newY >= bottomY) {
            newY = bottomY
          }
          v.y = newY
          notifyProgress()
        }
      }
      MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
        if (dragging) {
          val currentY = getParentView().y
          val velocity = getYVelocity()
          // These thresholds are positions measured from topY: with topY 400 and a range of 900
          // they are 1075 here and 625 below. Velocity is in px/s, and positive means moving down.
          val threshold = topY + (bottomY - topY) * 3 / 4
          if (!expended && (velocity < -5f || currentY < threshold)) {
            animateExpand()
          } else if (expended && (velocity > 5f || currentY > topY + (bottomY - topY) / 4)) {
            animateCollapse()
          } else {
            // Any other release returns to the state it started from.
            if (expended) animateExpand() else animateCollapse()
          }
          activePointerId = -1
        }
      }
    }
    return super.dispatchTouchEvent(ev)
  }

  private fun getYVelocity(): Float {
    // computeCurrentVelocity returns Unit, so the elvis only triggers when no tracker exists; the
    // result is in px per second, capped at the system fling maximum.
    velocityTracker?.computeCurrentVelocity(1_000, maxFlingVelocity) ?: return 0f
    return velocityTracker!!.getYVelocity(activePointerId)
  }

  fun notifyProgress() {
    val v = getParentView()
    val range = bottomY - topY
    // Peek gives 0 and fully expanded gives 1: bottomY 1200, topY 400 and y 1000 give 0.25. A zero
    // range, as before coordinates exist, yields NaN or infinity, which is not reported.
    val progress = (bottomY - v.y) / range
    if (!progress.isNaN() && !progress.isInfinite()) {
      expendProgressListener?.invoke(progress)
    }
  }

  /** 返回当前展开进度 (0-1)，无效时为 0 */
  fun getProgress(): Float {
    val range = bottomY - topY
    val progress = (bottomY - getParentView().y) / range
    // Same formula as notifyProgress, but an invalid value becomes 0 instead of being skipped.
    return if (progress.isNaN() || progress.isInfinite()) 0f else progress
  }

  private fun selectTab(tabOne: Boolean) {
    selectionMade = true
    hasManualTap = true
    // onExpendChanged gets true right away, before the expand animation has finished.
    setTabOneSelected(tabOne)
    setExpendAnimated(true)
    onExpendChanged?.invoke(true)
  }

  fun setTabOneSelected(tabOneSelected: Boolean) {
    // Colors change and the strip redraws only on a real change, but the flag and the listener
    // call happen every time.
    if (this.tabOneSelected != tabOneSelected) {
      if (tabOneSelected) {
        tabOneTitle.setTextColor(selectedColor)
        tabOneCount.setTextColor(selectedColor)
        tabTwoTitle.setTextColor(unselectedColor)
        tabTwoCount.setTextColor(unselectedColor)
      } else {
        tabOneTitle.setTextColor(unselectedColor)
        tabOneCount.setTextColor(unselectedColor)
        tabTwoTitle.setTextColor(selectedColor)
        tabTwoCount.setTextColor(selectedColor)
      }
      // Redraws so dispatchDraw moves the indicator under the newly selected tab.
      invalidate()
    }
    this.tabOneSelected = tabOneSelected
    tabClickListener?.invoke(tabOneSelected, selectionMade)
  }

  fun getIndicatorColor(): Int = indicatorPaint.color
  fun setIndicatorColor(color: Int) {
    indicatorPaint.color = color
    invalidate()
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    // The cancelled animation's end listener still runs and commits its target expanded state.
    animator?.cancel()
    activePointerId = -1
  }

  override fun dispatchDraw(canvas: Canvas) {
    super.dispatchDraw(canvas)
    // Neither tab gets an indicator while both are disabled.
    if (!tabOneTitle.isEnabled && !tabTwoTitle.isEnabled) return
    // The bar starts indicatorGap below the title text, with the title's bottom padding excluded,
    // and is twice the radius tall.
    indicatorTop = tabOneTitle.bottom + indicatorGap.toFloat() - tabOneTitle.paddingBottom
    if (tabOneSelected) {
      tabOneLeftX = tabOneTitle.x
      // Spans from the title's start to the count's end: title at 16 and count at 120, 30 wide,
      // give 16 to 150; coerceAtLeast keeps the right edge from falling left of the title's start.
      tabOneRightX = tabOneCount.x.coerceAtLeast(tabOneTitle.x) + tabOneCount.width
      canvas.drawRoundRect(tabOneLeftX, indicatorTop, tabOneRightX, indicatorTop + indicatorRadius * 2, indicatorRadius, indicatorRadius, indicatorPaint)
    } else {
      tabTwoLeftX = tabTwoTitle.x
      tabTwoRightX = tabTwoCount.x.coerceAtLeast(tabTwoTitle.x) + tabTwoCount.width
      canvas.drawRoundRect(tabTwoLeftX, indicatorTop, tabTwoRightX, indicatorTop + indicatorRadius * 2, indicatorRadius, indicatorRadius, indicatorPaint)
    }
  }
}
