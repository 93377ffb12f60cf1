/*
 * Builds a generic tab row from views the caller supplies: creator builds a view for an Item, and
 * inactiveBinder and activeBinder style it. All three must be set before setTabs or a click. Each
 * tab stores its Item in its tag, which onClick passes to onTabSelectedListener. When showDivider
 * is on, short bars are drawn between neighboring tabs.
 */
package pdb.app.base.wigets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.util.Pools
import androidx.core.view.get
import pdb.app.base.R
import unnamed.DensityUtils
import unnamed.getChildAtOrNull
import unnamed.getColorCompat

class TabViewV2 @JvmOverloads constructor(
  context: Context,
  attributeSet: AttributeSet? = null,
  style: Int = 0
) : LinearLayout(context, attributeSet, style), View.OnClickListener {

  interface Item

  var viewPools: Pools.SimplePool<View>? = null
  private var selectedView: View? = null
  var onTabSelectedListener: ((View, Item) -> Unit)? = null
  var showDivider = false
    set(value) {
      field = value
      invalidate()
    }
  lateinit var creator: (Item) -> View
  lateinit var inactiveBinder: (View) -> Unit
  lateinit var activeBinder: (View) -> Unit
  /**
   * When true, tapping the already selected tab binds it active again and fires the listener
   * again.
   */
  var enableReselected = false

  private val dividerHeight = DensityUtils.dpToPxDefault(10)
  private val dividerWidth = DensityUtils.dpToPxDefault(1)
  private val dividerPaint = Paint(Paint.ANTI_ALIAS_FLAG).also {
    it.color = context.getColorCompat(R.color.gray_06)
  }

  fun selectTabAt(index: Int) {
    getChildAtOrNull(index)?.let(::onClick)
  }

  fun setTabs(items: List<Item>) {
    items.forEachIndexed { index, item ->
      val tab = if (index < childCount) {
        getChildAt(index)
      } else {
        (viewPools?.acquire() ?: creator.invoke(item)).also { view ->
          view.setOnClickListener(this)
          addView(
            view,
            view.layoutParams ?: ViewGroup.LayoutParams(
              ViewGroup.LayoutParams.WRAP_CONTENT,
              ViewGroup.LayoutParams.WRAP_CONTENT
            )
          )
        }
      }
      // Every tab, including a reused selected one, is bound inactive here, while selectedView
      // still points to it.
      tab.tag = item
      inactiveBinder.invoke(tab)
    }
    val removeCount = childCount - items.size
    if (removeCount > 0) {
      for (i in items.size until childCount) {
        viewPools?.release(getChildAt(i))
      }
      removeViews(items.size, removeCount)
    }
  }

  override fun dispatchDraw(canvas: Canvas) {
    // Drawn after the children so that the bars sit on top of them.
    super.dispatchDraw(canvas)
    if (showDivider) {
      for (i in 1 until childCount) {
        // Centers the bar in the gap between neighbors: a right edge of 100 and a next left edge
        // of 110 give x 105.
        val x = this[i - 1].right + (this[i].left - this[i - 1].right) / 2f
        val y = (height - dividerHeight) / 2f
        canvas.drawRect(x, y, x + dividerWidth, y + dividerHeight, dividerPaint)
      }
    }
  }

  override fun onClick(v: View?) {
    val tab = v ?: return
    if (enableReselected.not() && selectedView == tab) {
      return
    }
    selectedView?.let(inactiveBinder::invoke)
    activeBinder.invoke(tab)
    onTabSelectedListener?.invoke(tab, tab.tag as Item)
    selectedView = tab
  }

  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)
  }
}
