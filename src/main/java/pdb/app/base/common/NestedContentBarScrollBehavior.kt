/*
 * Moves a scrolling content view inside a CoordinatorLayout by setting its translationY during
 * nested scrolls. Scrolling toward the end collapses it, with negative translation down to
 * minTranslation. When maxPullHeight > 0, a drag that starts at rest can pull it down as far as
 * maxPullHeight. onLayoutChild measures the top-bar siblings and offsets the content and header.
 * Every move goes through applyTranslation, which copies the translation to headerView and reports
 * to the listeners. On release or fling, an OverScroller animation stepped by flingRunnable
 * settles the view. contentView is set in onLayoutChild, so animations need a prior layout.
 */
package pdb.app.base.common

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.OverScroller
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Lifecycle
import pdb.app.base.wigets.AppTopBar
import kotlin.math.abs
import unnamed.DensityUtils
import unnamed.behavior
import unnamed.doOnDestroy

class NestedContentBarScrollBehavior(
    context: Context,
    attrs: AttributeSet?
) : CoordinatorLayout.Behavior<View>(context, attrs) {

    /**
     * Subtracted from the measured height of the NestedAppTopBarScrollBehavior sibling to get
     * topBarOffset.
     */
    private var headerOffset = 0
    private var topBarOffset = 0
    /**
     * Added to the layout offset and subtracted from minTranslation.
     */
    private var extraOffset = 0

    /**
     * Starts from the attribute but is replaced in onLayoutChild by the height of any AppTopBar
     * sibling.
     */
    private var barLimitHeight = 0
    /**
     * Zero turns off every pull-down path: interception, pre-scroll pulling, fling spring-back and
     * release handling.
     */
    var maxPullHeight = 0
        private set

    private lateinit var contentView: View
    private var headerView: View? = null

    var snapEnabled = false

    /**
     * Negative when the bar is taller than the limit. Example: sibling measured 200, headerOffset
     * 50, barLimitHeight 56 gives topBarOffset 150 and collapseRange -94, so the content can rise
     * 94px.
     */
    val collapseRange: Int
        get() = -topBarOffset + barLimitHeight

    private val minTranslation
        get() = collapseRange - extraOffset

    init {
        attrs?.apply {
            for (i in 0 until attributeCount) {
                when (getAttributeName(i)) {
                    "coordinator_header_offset" -> {
                        headerOffset = DensityUtils.dpToPx(
                            getAttributeFloatValue(i, 0f), context
                        )
                    }

                    "coordinator_bar_limit_height" -> {
                        barLimitHeight = DensityUtils.dpToPx(
                            getAttributeFloatValue(i, 0f), context
                        )
                    }

                    "coordinator_max_pull_height" -> {
                        maxPullHeight = DensityUtils.dpToPx(
                            getAttributeFloatValue(i, 0f), context
                        )
                    }
                }
            }
        }
    }

    /**
     * Receives the collapse fraction from applyTranslation, and 0 when back at rest.
     */
    var pullListener: ((percent: Float) -> Unit)? = null
    private var progressListener: ((percent: Float) -> Unit)? = null
    private var dragStartAction: (() -> Unit)? = null
    private var expandAction: (() -> Unit)? = null
    private var dismissAction: (() -> Unit)? = null

    /**
     * Each of these setters replaces the previous action, so only one of each is kept.
     */
    fun doOnDragStart(action: () -> Unit) {
        dragStartAction = action
    }

    fun doOnExpand(action: () -> Unit) {
        expandAction = action
    }

    fun doOnDismiss(action: () -> Unit) {
        dismissAction = action
    }

    fun bindPullListener(lifecycle: Lifecycle, listener: (percent: Float) -> Unit) {
        lifecycle.doOnDestroy {
            pullListener = null
        }
        pullListener = listener
    }

    /**
     * Unlike observeScrollProgress, this listener is not cleared when a lifecycle ends.
     */
    fun bindProgressListener(listener: (percent: Float) -> Unit) {
        progressListener = listener
    }

    /** Like [bindProgressListener]; the listener is dropped when the lifecycle is destroyed. */
    fun observeScrollProgress(lifecycle: Lifecycle, listener: (percent: Float) -> Unit) {
        lifecycle.doOnDestroy {
            progressListener = null
        }
        progressListener = listener
    }

    /**
     * Created lazily in startScrollAnimation from contentView's context.
     */
    private var scroller: OverScroller? = null

    /**
     * When true, a stop of the non-touch (fling) phase does not trigger snapping.
     */
    var allowFlingDown = true
    /**
     * True only when the current drag began with the content at rest. It gates pulling down and
     * expandAction.
     */
    private var dragArmed = true
    private var dragStartChecked = false
    /**
     * Set again each time translation reaches exactly 0, and cleared after a pull is released, so
     * dismissAction fires at most once per pull.
     */
    private var dismissArmed = true

    private var downTime = 0L
    private var downX = 0f
    private var downY = 0f
    /**
     * A press held this long counts as a drag even without movement.
     */
    private var swipeDelayMillis = 200L
    /**
     * Set in onNestedPreFling, read in onStopNestedScroll to choose a snap target, then zeroed.
     */
    private var lastVelocityY = 0f

    private val animationDuration = 350

    /**
     * Applies the scroller's current y on each animation frame and reposts itself until
     * computeScrollOffset returns false.
     */
    private val flingRunnable = object : Runnable {
        override fun run() {
            scroller?.let {
                if (it.computeScrollOffset()) {
                    applyTranslation(contentView, it.currY.toFloat())
                    ViewCompat.postOnAnimation(contentView, this)
                }
            }
        }
    }

    override fun onInterceptTouchEvent(
        parent: CoordinatorLayout, child: View, ev: MotionEvent
    ): Boolean {
        if (maxPullHeight > 0) {
            when (ev.action) {
                MotionEvent.ACTION_DOWN -> {
                    // Every new press disarms the pull until a MOVE qualifies below.
                    dragArmed = false
                    dragStartChecked = false
                    downTime = ev.eventTime
                    downX = ev.x
                    downY = ev.y
                }

                MotionEvent.ACTION_MOVE -> {
                    if (!dragArmed) {
                        // A move qualifies once the press is older than swipeDelayMillis, or once
                        // the vertical travel reaches touchSlop and is larger than the horizontal
                        // travel.
                        if (ev.eventTime - downTime >= swipeDelayMillis || (abs(ev.y - downY) >= touchSlop && abs(
                                ev.x - downX
                            ) < abs(ev.y - downY))
                        ) {
                            // The pull is armed only if the content is at rest. dragStartChecked
                            // keeps this path from firing dragStartAction more than once per
                            // press.
                            dragArmed = child.translationY == 0f
                            if (!dragStartChecked) dragStartAction?.invoke()
                            dragStartChecked = true
                        }
                    }
                }
            }
        }
        return super.onInterceptTouchEvent(parent, child, ev)
    }

    override fun onLayoutChild(parent: CoordinatorLayout, child: View, layoutDirection: Int): Boolean {
        // Captured here because animations and flingRunnable need contentView.
        contentView = child
        // The parent lays the child out normally first; the offset below is applied on top of that
        // fresh layout, so it does not build up across layouts.
        parent.onLayoutChild(child, layoutDirection)
        for (index in 0 until parent.childCount) {
            val sibling = parent.getChildAt(index)
            val p = sibling.layoutParams
            if (p is CoordinatorLayout.LayoutParams) {
                val sb = p.behavior
                if (sb is NestedAppTopBarScrollBehavior) {
                    topBarOffset = sibling.measuredHeight - headerOffset
                }
            }
            if (sibling is AppTopBar) {
                barLimitHeight = sibling.height
            }
        }
        // A header using OffsetTopLayoutBehavior gets the same offset so it lines up with the
        // content.
        val header = headerView?.behavior
        if (header is OffsetTopLayoutBehavior) {
            header.offsetTop = topBarOffset
        }
        ViewCompat.offsetTopAndBottom(child, topBarOffset + extraOffset)
        return true
    }

    override fun onNestedPreFling(
        coordinatorLayout: CoordinatorLayout,
        child: View,
        target: View,
        velocityX: Float,
        velocityY: Float
    ): Boolean {
        // A fling with negative velocityY while the content is pulled down springs it back to 0
        // and consumes the fling.
        if(velocityY < 0.0f && child.translationY > 0 && maxPullHeight > 0) {
            cancelScroll()
            startScrollAnimation(
                child.translationY.toInt(),
                0,
                animationDuration
            )
            return true
        }
        if(snapEnabled) {
            // A partly collapsed view flung with positive velocity finishes collapsing to
            // minTranslation, and the fling is consumed.
            if (child.translationY < 0.0f && child.translationY > minTranslation) {
                if (velocityY > 1f) {
                    cancelScroll()
                    startScrollAnimation(
                        child.translationY.toInt(),
                        minTranslation,
                        animationDuration
                    )
                    lastVelocityY = velocityY
                    return true
                }
            }
        }
        lastVelocityY = velocityY
        return super.onNestedPreFling(coordinatorLayout, child, target, velocityX, velocityY)
    }

    override fun onNestedFling(
        coordinatorLayout: CoordinatorLayout,
        child: View,
        target: View,
        velocityX: Float,
        velocityY: Float,
        consumed: Boolean
    ): Boolean {
        return super.onNestedFling(coordinatorLayout, child, target, velocityX, velocityY, consumed)
    }

    override fun onNestedPreScroll(
        coordinatorLayout: CoordinatorLayout,
        child: View,
        target: View,
        dx: Int,
        dy: Int,
        consumed: IntArray,
        type: Int
    ) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type)
        // Any incoming scroll stops a running settle animation so the gesture takes over.
        cancelScroll()
        if (dy > 0) {
            if (dragArmed) {
                if (child.translationY <= 0f) {
                    // The first scroll toward the end from rest fires dragStartAction and disarms
                    // the pull for this gesture.
                    dragStartAction?.invoke()
                    dragArmed = false
                }
            }
            val scrollY = child.translationY - dy
            // Example: minTranslation -94, translation -80, dy 30 gives -110. The view is clamped
            // to -94 and nothing is consumed, so the target scrolls the full 30.
            if (scrollY > minTranslation) {
                consumed[1] = dy
                applyTranslation(
                    child,
                    scrollY
                )
            } else {
                consumed[1] = 0
                applyTranslation(
                    child,
                    minTranslation.toFloat()
                )
            }
        } else {
            // Pull down only while armed; all of dy is consumed even at the maxPullHeight clamp,
            // so the target never scrolls during a pull.
            if (dragArmed && maxPullHeight > 0) {
                val scrollY = child.translationY - dy
                if (scrollY >= maxPullHeight) {
                    consumed[1] = dy
                    applyTranslation(
                        child,
                        maxPullHeight.toFloat()
                    )
                } else {
                    consumed[1] = dy
                    applyTranslation(
                        child,
                        scrollY
                    )
                }
            }
        }
    }

    override fun onNestedScroll(
        coordinatorLayout: CoordinatorLayout,
        child: View,
        target: View,
        dxConsumed: Int,
        dyConsumed: Int,
        dxUnconsumed: Int,
        dyUnconsumed: Int,
        type: Int,
        consumed: IntArray
    ) {
        super.onNestedScroll(
            coordinatorLayout,
            child,
            target,
            dxConsumed,
            dyConsumed,
            dxUnconsumed,
            dyUnconsumed,
            type,
            consumed
        )
        cancelScroll()
        // Leftover negative dy means the target is at its top. A collapsed view expands, clamped
        // at 0, so this path never pulls past rest. Example: -50 with -70 left over is clamped to
        // 0.
        if (dyUnconsumed < 0) {
            if (child.translationY <= 0) {
                val scrollY =
                    (child.translationY - dyUnconsumed)
                if (scrollY <= 0) {
                    applyTranslation(child, scrollY)
                } else {
                    applyTranslation(child, 0f)
                }
            }
        }
    }

    override fun onStartNestedScroll(
        coordinatorLayout: CoordinatorLayout,
        child: View,
        directTargetChild: View,
        target: View,
        axes: Int,
        type: Int
    ): Boolean {
        // Accepts every vertical nested scroll, touch or fling.
        return (axes and ViewCompat.SCROLL_AXIS_VERTICAL) != 0
    }

    override fun onStopNestedScroll(
        coordinatorLayout: CoordinatorLayout,
        child: View,
        target: View,
        type: Int
    ) {
        super.onStopNestedScroll(coordinatorLayout, child, target, type)
        if (type == ViewCompat.TYPE_TOUCH && child is NestedScrollView) {
            child.stopNestedScroll(ViewCompat.TYPE_NON_TOUCH)
        }
        // Pulled down: spring back and fire dismiss once the full pull height was reached
        if (child.translationY > 0 && maxPullHeight > 0) {
            cancelScroll()
            startScrollAnimation(
                child.translationY.toInt(),
                0,
                animationDuration
            )
            // translationY still holds the released value here, because the animation only moves
            // it on the next frame.
            if(dismissArmed && child.translationY >= maxPullHeight) {
                dismissAction?.invoke()
            }
            dismissArmed = false
            return
        }
        if (allowFlingDown && type == ViewCompat.TYPE_NON_TOUCH) return
        // Snapping applies only between full collapse and rest.
        if (child.translationY >= 0f || child.translationY <= minTranslation) return
        // minTranslation is negative, so this branch means more than half collapsed. With -94, a
        // stop at -60 snaps to -94 unless the last velocity was below -1000; a stop at -30 snaps
        // to 0 unless it was above 10.
        if (child.translationY <= (0.5f * minTranslation)) {
            cancelScroll()
            val scrollY = if (lastVelocityY < -1000) {
                0
            } else {
                minTranslation
            }
            startScrollAnimation(
                child.translationY.toInt(),
                scrollY,
                animationDuration
            )
        } else {
            cancelScroll()
            val scrollY = if (lastVelocityY > 10) {
                minTranslation
            } else {
                0
            }
            startScrollAnimation(
                child.translationY.toInt(),
                scrollY,
                animationDuration
            )

        }
        // Zeroed so a later stop without a fling does not reuse an old velocity.
        lastVelocityY = 0f
    }

    private fun startScrollAnimation(start: Int, dst: Int, animationDuration: Int) {
        if (scroller == null) {
            scroller = OverScroller(contentView.context)
        }
        // A request made while an animation is still running is ignored, so callers cancel first.
        if (scroller!!.isFinished) {
            contentView.removeCallbacks(flingRunnable)
            scroller!!.startScroll(0, start, 0, dst - start, animationDuration)
            ViewCompat.postOnAnimation(contentView, flingRunnable)
        }
    }

    private fun cancelScroll() {
        val scroller = scroller
        if (scroller != null && !scroller.isFinished) {
            scroller.abortAnimation()
            contentView.removeCallbacks(flingRunnable)
        }
    }

    private var touchSlop = DensityUtils.dpToPxFloat(12, context)

    /**
     * The three branches report collapse to pullListener, pull-down to progressListener and
     * expandAction, and rest to both listeners as 0.
     */
    private fun applyTranslation(view: View, translation: Float) {
        val last = view.translationY
        view.translationY = translation
        headerView?.translationY = translation
        if (translation < 0) {
            // Example: -47 over a collapseRange of -94 gives 0.5, capped at 1.
            val percentAbs = (translation / collapseRange).coerceAtMost(1f)
            pullListener?.invoke(percentAbs)
        } else if (translation > 0) {
            if (dragArmed) {
                // expandAction fires when an armed pull first leaves 0.
                if (last == 0f) {
                    expandAction?.invoke()
                }
            }
            // Example: 60px pulled with maxPullHeight 120 reports 0.5.
            progressListener?.invoke(translation / maxPullHeight)
        } else {
            dismissArmed = true
            pullListener?.invoke(0f)
            progressListener?.invoke(0f)
        }
    }
}
