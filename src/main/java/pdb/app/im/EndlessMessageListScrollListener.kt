/*
 * Turns RecyclerView scroll events into load-more callbacks. Scrolling up near the start calls
 * onLoadPrevious, and scrolling down near the end calls onLoadNext when scrollDownEnabled is set.
 * canLoad works as a latch: onScrollStateChanged reopens it on idle or drag, and it closes as soon
 * as one load is posted. enabled gates everything, and both callbacks must be set before a load
 * can fire.
 */
package pdb.app.im

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class EndlessMessageListScrollListener : RecyclerView.OnScrollListener() {
    // Distance in items from either end at which loading is triggered
    var threshold = 0
    lateinit var onLoadPrevious: () -> Unit
    lateinit var onLoadNext: () -> Unit
    var enabled = false
    var scrollDownEnabled = false
    var canLoad = false

    private fun handleScrollDirection(
        dy: Int,
        layoutManager: LinearLayoutManager,
        view: RecyclerView
    ) {
        if (!enabled) return
        when {
            // A dy of zero counts as downward, so an onScrolled call without movement can still
            // run the next-page check.
            dy >= 0 && scrollDownEnabled -> {
                checkLoadNext(layoutManager, view)
            }

            dy < 0 -> {
                checkLoadPrevious(layoutManager, view)
            }
        }
    }

    private fun checkLoadNext(
        layoutManager: LinearLayoutManager,
        view: RecyclerView
    ) {
        val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
        val itemCount = view.adapter?.itemCount ?: 0

        // Example: with a threshold of 5 and 20 items, this fires once the last visible position
        // passes 15.
        if (canLoad && lastVisibleItemPosition > itemCount - threshold) {
            canLoad = false
            // Posting runs the callback after the current scroll dispatch instead of inside it.
            view.post(onLoadNext)
        }
    }

    private fun checkLoadPrevious(
        layoutManager: LinearLayoutManager,
        view: RecyclerView
    ) {
        val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()

        if (canLoad && firstVisibleItemPosition <= threshold) {
            canLoad = false
            view.post(onLoadPrevious)
        }
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        when (newState) {
            RecyclerView.SCROLL_STATE_IDLE, RecyclerView.SCROLL_STATE_DRAGGING -> canLoad = true
        }
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        if (!enabled) return
        val layoutManager = recyclerView.layoutManager
        if (layoutManager is LinearLayoutManager) {
            handleScrollDirection(dy, layoutManager, recyclerView)
        } else {
            throw IllegalStateException("EndlessScrollListener supports only LinearLayoutManager")
        }
    }
}
