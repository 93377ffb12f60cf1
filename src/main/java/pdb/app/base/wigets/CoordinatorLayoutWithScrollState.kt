/*
 * Tracks whether the user is scrolling by merging the CoordinatorLayout's nested-scroll callbacks
 * with the scroll states of one attached RecyclerView, and exposes the result as a
 * MutableStateFlow. Any nested pre-scroll or pre-fling sets the flag to true. When a nested scroll
 * stops, the flag becomes true only if the attached RecyclerView is not idle, so a fling that
 * continues in the list keeps it true until the list's listener reports idle. With no list
 * attached, every nested-scroll stop resets the flag to false.
 */
package pdb.app.base.wigets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * A coordinate that easily merge scrolling state of appbar and nesting scrollview / recyclerview
 */
open class CoordinatorLayoutWithScrollState @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    style: Int = 0,
) : CoordinatorLayout(context, attributeSet, style) {

    private val isScrolling = MutableStateFlow(false)
    private var coordinateRecyclerView: RecyclerView? = null
    /**
     * Created once and reused, so the same instance can be removed from the previous RecyclerView
     * before it is added to the new one.
     */
    private val rvListener by lazy {
        object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // SCROLL_STATE_SETTLING matches neither branch, so after a drag turns into a fling
                // the flag stays true until IDLE arrives.
                when (newState) {
                    RecyclerView.SCROLL_STATE_DRAGGING -> {
                        isScrolling.value = true
                    }
                    RecyclerView.SCROLL_STATE_IDLE -> {
                        isScrolling.value = false
                    }
                }
            }
        }
    }

    override fun onNestedPreScroll(target: View, dx: Int, dy: Int, consumed: IntArray) {
        super.onNestedPreScroll(target, dx, dy, consumed)
        isScrolling.value = true
    }

    override fun onStopNestedScroll(target: View) {
        super.onStopNestedScroll(target)
        // With no RecyclerView attached, let yields null and null == true is false, so the flag
        // drops to false; otherwise it stays true while the list is dragging or settling.
        isScrolling.value = coordinateRecyclerView?.let { it.scrollState != RecyclerView.SCROLL_STATE_IDLE } == true
    }

    override fun onNestedPreScroll(target: View, dx: Int, dy: Int, consumed: IntArray, type: Int) {
        super.onNestedPreScroll(target, dx, dy, consumed, type)
        isScrolling.value = true
    }

    override fun onStopNestedScroll(target: View, type: Int) {
        super.onStopNestedScroll(target, type)
        isScrolling.value = coordinateRecyclerView?.let { it.scrollState != RecyclerView.SCROLL_STATE_IDLE } == true
    }

    /**
     * Returns the mutable flow itself, so collectors see every change and callers can also write
     * to it.
     */
    fun getIsScrolling() = isScrolling

    /**
     * The flag is set before delegating, whatever super returns about consuming the fling.
     */
    override fun onNestedPreFling(target: View, velocityX: Float, velocityY: Float): Boolean {
        isScrolling.value = true
        return super.onNestedPreFling(target, velocityX, velocityY)
    }

    fun setCoordinateRecyclerView(recyclerView: RecyclerView) {
        coordinateRecyclerView?.removeOnScrollListener(rvListener)
        // Also removing the listener from the incoming list keeps it from being registered twice
        // when the same RecyclerView is passed again.
        recyclerView.removeOnScrollListener(rvListener)

        coordinateRecyclerView = recyclerView
        recyclerView.addOnScrollListener(rvListener)
    }
}
