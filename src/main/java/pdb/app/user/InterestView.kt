/*
 * Shows interest tags as white bold labels in rows of at most five, stacked vertically inside a
 * horizontally scrolling view. setInterests reuses row layouts by index and hands each row's items
 * to syncChildren, along with a factory for new labels and a shared binder. The binder dims
 * selected items to 0.7 alpha and the rest to 0.3. While scrolling, onScrollChanged slides the
 * narrower rows so that their ends line up with the widest row.
 */
package pdb.app.user

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import androidx.core.view.children
import pdb.app.base.wigets.PBDTextView
import unnamed.InterestItem
import unnamed.dpToPx
import unnamed.getChildAtOrNull
import unnamed.syncChildren

class InterestView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.horizontalScrollViewStyle
) : HorizontalScrollView(context, attrs, defStyleAttr) {
    /**
     * The single direct child of the scroll view, because a HorizontalScrollView hosts only one
     * child.
     */
    private val container = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
    }

    init {
        addView(
            container,
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        )
    }

    fun setInterests(list: List<InterestItem>?) {
        // Null or empty input only hides the column and keeps the old rows, so a later non-empty
        // list can reuse them.
        if (list.isNullOrEmpty()) {
            container.visibility = View.GONE
            return
        }
        container.visibility = View.VISIBLE

        // Example: 12 items give chunks of 5, 5 and 2, filling rows 0 to 2 and reusing any row
        // that already exists at that index.
        list.chunked(5).forEachIndexed { index, e ->
            val line = container.getChildAtOrNull(index) as LinearLayout?
                ?: LinearLayout(context).apply {
                    orientation = LinearLayout.HORIZONTAL
                }.also {
                    container.addView(it, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                }
            line.syncChildren(
                items = e,
                requireChild = {
                    PBDTextView(context).apply {
                        textSize = 16f
                        gravity = Gravity.CENTER
                        compoundDrawablePadding = dpToPx(2)
                        setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_user_interest_dot, 0, 0, 0)
                        setFontWeight(700)
                        setTextColor(Color.WHITE)
                        setPadding(dpToPx(4), paddingTop, dpToPx(4), paddingBottom)
                    }.also {
                        line.addView(it, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                    }
                },
                binder = { view, item -> BindInterestItem(view, item as InterestItem) }
            )
        }
        // Removes trailing rows left by a longer earlier list; for example, with 4 rows and 2
        // chunks, 2 views are removed starting at index 2.
        if (container.childCount > list.chunked(5).size) {
            container.removeViews(list.chunked(5).size, container.childCount - list.chunked(5).size)
        }
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        // Shorter lines follow the scroll until their end lines up with the widest line
        val maxWidth = container.children.maxOf { it.measuredWidth }
        container.children.forEach { childAt ->
            val gap = maxWidth - childAt.measuredWidth
            if (gap > 0) {
                // The shift is capped at the gap: a row 40px narrower than the widest moves 40px
                // at scroll 100, but only 10px at scroll 10.
                childAt.translationX = l.coerceAtMost(gap).toFloat()
            }
        }
    }

    private object BindInterestItem : (View, InterestItem) -> Unit {
        override fun invoke(view: View, item: InterestItem) {
            // The cast relies on every label in a row coming from the factory above.
            val textView = view as PBDTextView
            textView.text = item.content
            textView.alpha = if (item.isSelected) 0.7f else 0.3f
        }
    }
}
