/*
 * Implements a floating FrameLayout that the user drags with a finger and that, on release, snaps
 * horizontally to the left or right screen edge. dispatchTouchEvent drives the whole gesture:
 * ACTION_DOWN records the start, and ACTION_MOVE shifts the view by the total finger offset while
 * clamping y to the parent's padded area. ACTION_UP picks an edge from fling velocity or position,
 * jumps or animates there, and calls onEdgeStateChanged. While that snap animation runs, touches
 * are refused. The view is its own LifecycleOwner and holds a coroutine scope that is recreated on
 * each attach and cancelled on detach.
 */
package floatwindow

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import kotlin.math.abs
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import unnamed.AppUtils
import unnamed.DensityUtils
import unnamed.ExceptionHandlers
import unnamed.PullDimens
import unnamed.randomUuid

/**
 *  描述：可拖动并吸附到屏幕边缘的悬浮窗基类
 */
abstract class BaseFloatView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = -1
) : FrameLayout(context, attrs, defStyleAttr), LifecycleOwner {
    /**
     * Moves to CREATED in init, STARTED on attach, and STOPPED on detach, so a view attached again
     * (the float window moving to the next activity) starts again.
     */
    private val lifecycleRegistry = LifecycleRegistry(this)
    /**
     * Null until the first attach; after a detach it still refers to the cancelled scope until the
     * next attach replaces it.
     */
    var coroutineScope: CoroutineScope? = null
        private set

    init {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
        // Starts a third of the way down the screen.
        y = AppUtils.screenHeight / 3f
    }

    /**
     * View position at ACTION_DOWN; each move adds the raw finger offset to it rather than to the
     * current position.
     */
    private var downX = 0

    private var downY = 0
    /**
     * Raw pointer position at ACTION_DOWN, never updated while moving, so every offset is measured
     * from the start of the gesture.
     */
    private var lastRawX = 0
    private var lastRawY = 0
    /**
     * Recomputed on every move from the total offset, so dragging back within the slop clears it
     * again.
     */
    private var moved = false

    /**
     * 水平对齐方式：0 按位置或滑动方向自动吸附，1 吸附到右侧，其他值吸附到左侧
     */
    var horizontalAlign: Int = 0

    /**
     * 是否允许水平移动
     */
    var enableHorizontalMove: Boolean = true

    // 边界对吸附到边界时的外边距
    private var edgeMargin = 0

    // 吸附到边界的动画
    private var snapAnimator: Animator? = null

    private val touchSlop = DensityUtils.dpToPx(16)
    private var velocityTracker: VelocityTracker? = null
    private var runningAnimator: Animator? = null


    // 吸附结束后回调，isAtEdge 表示是否吸附在左侧边缘
    open fun onEdgeStateChanged(isAtEdge: Boolean) {

    }

    private fun applyAnimatedX(view: BaseFloatView, valueAnimator: ValueAnimator) {
        view.x = valueAnimator.animatedValue as Float
    }

    private val topLimitY get() = (parent as? View)?.paddingTop ?: 0

    /**
     * Lowest y that keeps the view inside the parent's padding, e.g. parent height 2000,
     * paddingBottom 100 and view height 200 give 1700.
     */
    private val bottomLimitY
        get() = if (parent is View) (parent as View).height - (parent as View).paddingBottom - height
        else AppUtils.screenHeight - height


    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev == null) {
            return super.dispatchTouchEvent(ev)
        }
        val currentRunningAnimator = runningAnimator
        if (!isAttachedToWindow) {
            return super.dispatchTouchEvent(ev)
        }

        // While a snap animation runs, the whole event is refused, so neither the drag logic nor
        // the children see it.
        if (currentRunningAnimator != null && currentRunningAnimator.isRunning) {
            return false
        }

        val rawX = ev.rawX.toInt()
        val rawY = ev.rawY.toInt()
        if (ev.action == MotionEvent.ACTION_DOWN) {
            // Clearing here keeps velocity from a previous gesture out of this one.
            velocityTracker?.clear()
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain()
        }
        velocityTracker?.addMovement(ev)
        val screenWidth = AppUtils.screenWidth
        val screenHeight = AppUtils.screenHeight
        PullDimens.bottomInset
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = x.toInt()
                downY = y.toInt()
                lastRawX = rawX
                lastRawY = rawY

                moved = false

                return super.dispatchTouchEvent(ev)
            }

            MotionEvent.ACTION_MOVE -> {
                // Example: downX 500, lastRawX 300 and rawX 340 give newX 540.
                val newX = downX + (rawX - lastRawX)
                val newY = downY + (rawY - lastRawY)
                moved = abs(rawX - lastRawX) >= touchSlop || abs(rawY - lastRawY) >= touchSlop
                if (enableHorizontalMove) {
                    x = newX.toFloat()
                }
                y = when {
                    newY < topLimitY -> {
                        topLimitY.toFloat()
                    }

                    newY > bottomLimitY -> {
                        bottomLimitY.toFloat()
                    }

                    else -> {
                        newY.toFloat()
                    }
                }
                // compute the velocity of the motion event
                velocityTracker?.computeCurrentVelocity(1, 1E5f)
            }

            MotionEvent.ACTION_UP -> {
                // Horizontal centre of the view plus its start margin, compared with half the
                // screen width when no fling is detected.
                val fx = x.run {
                    plus(width / 2)
                }.run {
                    plus((layoutParams as? ViewGroup.MarginLayoutParams)?.marginStart ?: 0)
                }
                val screenWidthF = screenWidth / 2f
                val tracker = velocityTracker
                val abs = abs(ev.rawX - lastRawX)
                val abs2 = abs(ev.rawY - lastRawY)
                // 吸附到边界的目标位置
                val targetX: Int = when (horizontalAlign) {
                    0 -> {
                        // A fling counts only when horizontal travel exceeds vertical travel and
                        // the speed exceeds 10 px/ms, and its direction picks the edge. Example:
                        // screen 1080, width 200, margin 0 and a rightward fling give targetX 880.
                        if (tracker != null && abs > abs2 && abs(tracker.xVelocity) > 10.0f) {
                            if ((ev.rawX - lastRawX) > 0.0f) {
                                screenWidth - width - edgeMargin
                            } else {
                                edgeMargin
                            }
                        } else {
                            if (fx < screenWidthF) edgeMargin else screenWidth - width - edgeMargin
                        }
                    }

                    1 -> {
                        screenWidth - width - edgeMargin
                    }

                    else -> {
                        edgeMargin
                    }
                }

                // 如果x当前与targetX偏差不大，直接移动到targetX，否则做一个动画
                if (abs(x - targetX) < DensityUtils.dpToPx(10)) {
                    x = targetX.toFloat()
                } else {
                    val valueAnimator = ValueAnimator.ofFloat(x, targetX.toFloat())
                    valueAnimator.duration = 150
                    valueAnimator.addUpdateListener {
                        applyAnimatedX(this, it)
                    }
                    valueAnimator.start()
                    snapAnimator = valueAnimator
                    // Recorded so dispatchTouchEvent refuses touches until the 150 ms animation
                    // finishes.
                    runningAnimator = valueAnimator
                }

                // Reported right away, even while the animated move is still running.
                val atEdge = targetX == edgeMargin
                onEdgeStateChanged(atEdge)
            }
        }
        // 如果移动距离超过touchSlop，拦截touch事件，点击事件将不会执行
        return if (moved) {
            // 取消子View的当前手势，避免按下状态和长按残留
            val cancelEvent = MotionEvent.obtain(ev)
            // The copy is recycled after dispatch, and the original event is then reported as
            // handled without reaching the children.
            cancelEvent.action = MotionEvent.ACTION_CANCEL
            super.dispatchTouchEvent(cancelEvent)
            cancelEvent.recycle()
            true
        } else if (super.dispatchTouchEvent(ev)) {
            true
        } else {
            false
        }
    }


    override val lifecycle: Lifecycle
        get() = lifecycleRegistry

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START)
        // Any earlier scope is cancelled before a fresh one replaces it, so coroutines do not
        // outlive one attachment.
        coroutineScope?.cancel()
        coroutineScope = CoroutineScopeImpl()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        coroutineScope?.cancel()
        // Released here; the next touch obtains a new tracker.
        velocityTracker?.recycle()
        velocityTracker = null
    }

    /**
     * SupervisorJob keeps one failed child from cancelling the rest, and work runs on the main
     * thread, immediately when already there.
     */
    class CoroutineScopeImpl : CoroutineScope {
        override val coroutineContext = CoroutineName(randomUuid()) +
                SupervisorJob() +
                Dispatchers.Main.immediate +
                ExceptionHandlers.create()
    }
}
