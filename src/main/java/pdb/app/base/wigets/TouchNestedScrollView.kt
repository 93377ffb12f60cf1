/*
 * For positive dy, this scroll view scrolls itself first while it can still move toward its
 * bottom, consuming the whole dy before the child. Otherwise the default handling runs.
 */
package pdb.app.base.wigets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.core.widget.NestedScrollView

class TouchNestedScrollView @JvmOverloads constructor(
  context: Context,
  attributeSet: AttributeSet? = null,
  style: Int = -1
) : NestedScrollView(context, attributeSet, style) {

  override fun onNestedPreScroll(target: View, dx: Int, dy: Int, consumed: IntArray, type: Int) {
    if (dy > 0 && canScrollVertically(1)) {
      scrollBy(0, dy)
      consumed[1] = dy
    } else {
      super.onNestedPreScroll(target, dx, dy, consumed, type)
    }
  }
}
