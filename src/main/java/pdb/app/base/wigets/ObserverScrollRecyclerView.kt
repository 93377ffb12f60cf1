/*
 * Sums the list's vertical scroll deltas and reports them to one listener as a fraction of
 * maxScrollY, capped at 1. setupScrollListener stores the limit and the listener and reports the
 * current fraction at once, and deltas before that call are still counted.
 */
package pdb.app.base.wigets

import android.content.Context
import android.util.AttributeSet

import androidx.compose.runtime.internal.StabilityInferred
import androidx.recyclerview.widget.RecyclerView

@StabilityInferred(parameters = 0)
class ObserverScrollRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet?, defStyle:Int = 0) : RecyclerView(context, attrs, defStyle) {
    private var scrollOffset=0f
    private var maxScrollY=0f
    private var scrollChangeListener:((Float)->Unit)? = null
    init {
        addOnScrollListener(object :OnScrollListener(){
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                scrollOffset+=dy
                // With maxScrollY 200, a total of 50 px gives 0.25 and 300 px gives 1; only the
                // upper end is capped.
                scrollChangeListener?.invoke((scrollOffset / maxScrollY).coerceAtMost(1f))
            }
        })
    }
    fun setupScrollListener(maxScrollY:Float, scrollChangeListener:((Float)->Unit)){
        // The negated comparison rejects NaN as well as zero and negative values.
        if (!(maxScrollY > 0f))throw IllegalArgumentException("setupScrollListener maxScrollY must > 0")
        this.maxScrollY=maxScrollY
        this.scrollChangeListener=scrollChangeListener
        scrollChangeListener.invoke((scrollOffset / maxScrollY).coerceAtMost(1f))
    }
}
