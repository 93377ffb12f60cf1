package unnamed

import android.widget.TextView

/** Draws this view's text in [weight] of its current typeface. */
fun TextView.applyFontWeight(weight: FontWeight2) {
    typeface = TextViewUtils.createWeightedTypeface(typeface, weight.weight, typeface?.isItalic == true)
}
