/*
 * A CoordinatorLayout behavior that turns its child into a sheet moved by nested vertical scrolls.
 * On layout the child is shifted down so only its top 61dp peeks in at the bottom. Upward scrolls
 * translate it up to collapsedTranslation, and unconsumed downward scrolls bring it back toward
 * translation 0. If released between those limits, it settles to the nearer one with an
 * OverScroller that flingRunnable steps once per animation frame. Every translation is reported to
 * offsetListener as a fraction of collapsedTranslation.
 */
package pdb.app.user.profile

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.OverScroller
import androidx.compose.runtime.internal.StabilityInferred
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import pdb.app.base.R
import unnamed.DensityUtils

@StabilityInferred(parameters = 0)
class NestedProfileSheetScrollBehavior(context: Context, attrs: AttributeSet?) : CoordinatorLayout.Behavior<View>(context, attrs) {
    /**
     * Settle duration in milliseconds, passed to OverScroller.startScroll.
     */
    private val settleDuration = 300

    @SuppressLint("PrivateResource")
    private var headerHeight = context.resources.getDimensionPixelSize(R.dimen.toolbar_height)

    private lateinit var contentView: View
    private var scroller: OverScroller? = null
    /**
     * The downward layout offset of the child, recomputed on every onLayoutChild.
     */
    private var peekOffset = 0

    /**
     * Receives translationY divided by collapsedTranslation, which is 0 at the peek position and 1
     * when fully raised.
     */
    var offsetListener: ((Float) -> Unit)? = null

    private val flingRunnable = object : Runnable {
        override fun run() {
            val scroller = this@NestedProfileSheetScrollBehavior.scroller
            // Reposts itself each frame until computeScrollOffset reports the scroll is done,
            // applying the scroller's current Y as the translation each time.
            if (scroller != null && scroller.computeScrollOffset()) {
                applyTranslation(contentView, scroller.currY.toFloat())
                ViewCompat.postOnAnimation(contentView, this)
            }
        }
    }

    private fun flingTo(startY: Int, endY: Int, duration: Int) {
        // The scroller is created lazily from contentView's context, so this needs onLayoutChild
        // to have run and set the lateinit contentView.
        val sc = scroller ?: OverScroller(contentView.context).also { scroller = it }
        // A request made while a settle is still running is ignored, which is why callers call
        // stopFling first.
        if (sc.isFinished) {
            contentView.removeCallbacks(flingRunnable)
            sc.startScroll(0, startY, 0, endY - startY, duration)
            ViewCompat.postOnAnimation(contentView, flingRunnable)
        }
    }

    private fun stopFling() {
        val sc = scroller
        if (sc != null && !sc.isFinished) {
            sc.abortAnimation()
            contentView.removeCallbacks(flingRunnable)
        }
    }

    private fun applyTranslation(view: View, offset: Float) {
        view.translationY = offset
        // Example: with peekOffset 1000 and headerHeight 56, collapsedTranslation is -944, so a
        // translation of -472 reports 0.5.
        offsetListener?.invoke(offset / collapsedTranslation)
    }

    private val collapsedTranslation: Int
        get() = -peekOffset + headerHeight

    override fun onLayoutChild(
        parent: CoordinatorLayout,
        child: View,
        layoutDirection: Int
    ): Boolean {
        contentView = child
        // The parent lays out the child normally first; only then is it moved down. For example,
        // an 800 px parent with 61dp equal to 183 px gives a peekOffset of 617.
        parent.onLayoutChild(child, layoutDirection)
        peekOffset = parent.measuredHeight - DensityUtils.dpToPx(61, parent.context)
        ViewCompat.offsetTopAndBottom(child, peekOffset)
        return true
    }

    override fun onStartNestedScroll(
        coordinatorLayout: CoordinatorLayout,
        child: View,
        directTargetChild: View,
        target: View,
        axes: Int,
        type: Int
    ): Boolean {
        return (axes and ViewCompat.SCROLL_AXIS_VERTICAL) != 0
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
        // Any new scroll interrupts a settle animation, so the finger and the scroller never fight
        // over translationY.
        stopFling()

        // Upward scrolls reach the sheet before the scrolling child. With collapsedTranslation
        // -944 and translation -900, dy 30 moves the sheet to -930 and consumes all of it. dy 60
        // would pass -944, so the sheet is clamped there, nothing is consumed, and the whole 60
        // goes to the child.
        if (dy > 0) {
            val newTranslation = child.translationY - dy
            if (newTranslation > collapsedTranslation) {
                consumed[1] = dy
                applyTranslation(child, newTranslation)
            } else {
                consumed[1] = 0
                applyTranslation(child, collapsedTranslation.toFloat())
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
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type, consumed)
        stopFling()

        // Downward scroll that the child could not use moves the sheet down, capped at 0 so it
        // never drops below its peek position.
        if (dyUnconsumed < 0) {
            val newTranslation = child.translationY - dyUnconsumed
            if (newTranslation <= 0) {
                applyTranslation(child, newTranslation)
            } else {
                applyTranslation(child, 0F)
            }
        }
    }

    override fun onStopNestedScroll(coordinatorLayout: CoordinatorLayout, child: View, target: View, type: Int) {
        super.onStopNestedScroll(coordinatorLayout, child, target, type)
        // Only settle when released somewhere between expanded (0) and collapsed.
        if (child.translationY >= 0f || child.translationY <= collapsedTranslation) {
            return
        }

        // Midpoint rule: with collapsedTranslation -944, a release at -500 settles up to -944,
        // while a release at -400 settles back to 0.
        if (child.translationY <= collapsedTranslation * 0.5F) {
            stopFling()
            flingTo(child.translationY.toInt(), collapsedTranslation, settleDuration)
        } else {
            stopFling()
            flingTo(child.translationY.toInt(), 0, settleDuration)
        }
    }
}
