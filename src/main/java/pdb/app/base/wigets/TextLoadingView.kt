/*
 * Stacks a LoadingView above a 14 sp gray label in a vertical column. textView is public so
 * callers can set the message.
 */
package pdb.app.base.wigets

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import pdb.app.base.R
import unnamed.DensityUtils
import unnamed.getColorCompat

class TextLoadingView @JvmOverloads constructor(
  context: Context,
  attributeSet: AttributeSet? = null,
  style: Int = -1
) : LinearLayout(context, attributeSet, style) {

  val textView = TextView(context)

  init {
    orientation = VERTICAL
    addView(LoadingView(context))
    textView.run {
      setTextSize(14f)
      setTextColor(context.getColorCompat(R.color.gray_04))
      val params = LayoutParams(
        LayoutParams.WRAP_CONTENT,
        LayoutParams.WRAP_CONTENT
      ).apply {
        topMargin = DensityUtils.dpToPx(24, context)
        // The side margins reuse the 24 dp top margin so the label keeps an equal inset.
        marginStart = topMargin
        marginEnd = topMargin
        gravity = Gravity.CENTER_HORIZONTAL
      }
      addView(this, params)
    }
  }
}
