/*
 * Hosts one caller-supplied view as a RecyclerView item inside a FrameLayout, optionally tinted
 * with backgroundColor. Width is width if given, else -1 (MATCH_PARENT) in vertical lists or
 * DensityUtils.dp(100) in horizontal ones, and height wraps the content.
 */
package pdb.app.base.ui

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import unnamed.DensityUtils
import unnamed.removeFromParent

class CustomViewAdapter(
    val backgroundColor: Int? = null,
    private val orientation: Int = RecyclerView.VERTICAL,
    private val width: Int? = null,
    val content: () -> View,
) : AbsOneItemAdapter<CustomViewAdapter.ViewHolder>() {
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            FrameLayout(parent.context).apply {
                backgroundColor?.also(::setBackgroundColor)
                layoutParams = RecyclerView.LayoutParams(
                    this@CustomViewAdapter.width ?: if (orientation == RecyclerView.VERTICAL) -1 else DensityUtils.dp(100),
                    -2
                )

                // This runs once per created holder. The child is detached first because addView
                // throws for a view that already has a parent.
                val child = content()
                child.removeFromParent()
                addView(
                    child, child.layoutParams ?: FrameLayout.LayoutParams(-1, -2)
                )
            }
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
    }
}
