/*
 * Replaces the typeface of spanned text for both measuring and drawing, optionally recolouring it.
 * Bold or italic that the old paint had but the new typeface lacks is faked on the paint.
 */
package unnamed

import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.MetricAffectingSpan

class CustomTypefaceSpan constructor(
  private val typeface: Typeface,
  private val color: Int? = null
) : MetricAffectingSpan() {
  private fun applyStyle(paint: Paint) {
    val oldStyle: Int = (paint.typeface?: Typeface.DEFAULT).style
    // These are the style bits the old paint had that the new typeface lacks. For example, old
    // BOLD_ITALIC (3) with new ITALIC (2) gives 3 and not 2 = 1, so bold is faked.
    val fake: Int = oldStyle and typeface.style.inv()
    if ((fake and Typeface.BOLD) != 0) {
      paint.isFakeBoldText = true
    }
    if ((fake and Typeface.ITALIC) != 0) {
      paint.textSkewX = -0.25f
    }
    color?.let { c ->
      paint.color = c
    }
    paint.typeface = typeface
  }

  override fun updateDrawState(drawState: TextPaint) {
    applyStyle(drawState)
  }

  override fun updateMeasureState(paint: TextPaint) {
    applyStyle(paint)
  }
}
