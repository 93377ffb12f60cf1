/*
 * Shows a row of text tabs, one of which at a time is highlighted with the active background and
 * text colors. setTabs reuses existing children by index, takes extra tabs from an optional pool
 * or builds them, and hands surplus children back to the pool. Selection, from a tap or from
 * selectTabAt, goes through onClick, which restyles the old and new tabs and reports the view and
 * its title.
 */
package pdb.app.base.wigets

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.util.Pools
import com.google.android.material.shape.MaterialShapeDrawable
import pdb.app.base.R
import unnamed.DensityUtils
import unnamed.FontWeight2
import unnamed.clipToRoundedOutlineDp
import unnamed.getChildAtOrNull
import unnamed.applyFontWeight

class TabView @JvmOverloads constructor(
  context: Context,
  attributeSet: AttributeSet? = null,
  style: Int = -1
) : LinearLayout(context, attributeSet, style), View.OnClickListener {

  var viewPools: Pools.SimplePool<TextView>? = null
  private var selectedView: TextView? = null
  var onTabSelectedListener: ((View, String) -> Unit)? = null
  private var activeTextColor = Color.BLACK
  private var inactiveTextColor = Color.BLACK
  private var activeBgColor = Color.WHITE
  private var textSize = 12f

  init {
    val h = DensityUtils.dpToPx(2, context)
    val v = DensityUtils.dpToPx(3, context)
    clipToRoundedOutlineDp(4)
    setPadding(h, v, h, v)
    // Attributes are read only when an attribute set is given; otherwise the field defaults above
    // stay in place.
    attributeSet?.let { attrs ->
      context.obtainStyledAttributes(
        attrs,
        R.styleable.TabView
      ).also { ta ->
        activeBgColor = ta.getColor(
          R.styleable.TabView_tab_active_bg_color,
          Color.WHITE
        )
        activeTextColor = ta.getColor(
          R.styleable.TabView_tab_active_text_color,
          Color.BLACK
        )
        inactiveTextColor = ta.getColor(
          R.styleable.TabView_tab_inactive_text_color,
          Color.BLACK
        )
        // Read as a plain float and later applied through TextView.textSize, which treats it as
        // sp.
        textSize = ta.getFloat(R.styleable.TabView_tab_text_size_sp, 12f)
      }.recycle()
    }
  }

  private fun createTab(title: String): TextView {
    return TextView(context).apply {
      // onClick casts every tab background to MaterialShapeDrawable, so tabs taken from viewPools
      // must carry one too.
      background = MaterialShapeDrawable().apply {
        setCornerSize(DensityUtils.dpToPxFloat(4, context))
        strokeWidth = 0f
        fillColor = ColorStateList.valueOf(Color.TRANSPARENT)
      }
      val h = DensityUtils.dpToPx(6, context)
      val v = DensityUtils.dpToPx(4, context)
      applyFontWeight(FontWeight2.Medium)
      setPadding(h, v, h, v)
      setTextColor(inactiveTextColor)
      text = title
      textSize = this@TabView.textSize
      setOnClickListener(this@TabView)
    }
  }

  fun selectTabAt(index: Int) {
    // An index with no child does nothing. Otherwise selection runs through onClick, so the
    // listener fires.
    getChildAtOrNull(index)?.let(::onClick)
  }

  fun setTabStyle(
    activeTextColor: Int,
    inactiveTextColor: Int,
    activeBgColor: Int,
    textSize: Float = 12f
  ) {
    // Only tabs created afterwards and later selection changes pick up these values; existing tabs
    // keep their size and colors.
    this.activeTextColor = activeTextColor
    this.inactiveTextColor = inactiveTextColor
    this.activeBgColor = activeBgColor
    this.textSize = textSize
  }

  fun setTabs(titles: List<String>) {
    titles.forEachIndexed { index, title ->
      if (index < childCount) {
        (getChildAt(index) as TextView).text = title
      } else {
        // A pooled tab gets only its title here, so it keeps whatever colors and click listener it
        // had when it was released.
        val tab = viewPools?.acquire()?.apply { text = title } ?: createTab(title)
        addView(
          tab,
          ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        )
      }
    }
    // For example, 5 children and 3 titles give 2, so children 3 and 4 are released to the pool
    // and then removed.
    val removeCount = childCount - titles.size
    if (removeCount > 0) {
      for (i in titles.size until childCount) {
        viewPools?.release(getChildAt(i) as TextView)
      }
      removeViews(titles.size, removeCount)
    }
  }

  override fun onClick(v: View?) {
    val tab = v as? TextView ?: return
    if (selectedView == tab) {
      return
    }
    selectedView?.run {
      (background as MaterialShapeDrawable).fillColor = ColorStateList.valueOf(Color.TRANSPARENT)
      setTextColor(inactiveTextColor)
    }
    (tab.background as MaterialShapeDrawable).fillColor = ColorStateList.valueOf(activeBgColor)
    tab.setTextColor(activeTextColor)
    // The listener runs before selectedView is updated to the new tab.
    onTabSelectedListener?.invoke(tab, tab.text.toString())
    selectedView = tab
  }
}
