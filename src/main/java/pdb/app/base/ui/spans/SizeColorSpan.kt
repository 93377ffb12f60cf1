/*
 * Text span that sets an absolute text size and also recolours the text and shifts its baseline.
 */
package pdb.app.base.ui.spans

import android.os.Parcel
import android.text.TextPaint
import android.text.style.AbsoluteSizeSpan

class SizeColorSpan(
    sizePx: Int,
    var color: Int,
    isDip: Boolean = false,
    var baselineShift: Int = 0
) : AbsoluteSizeSpan(sizePx, isDip) {

    override fun updateDrawState(ds: TextPaint) {
        // The superclass applies the size first, then color and baseline shift are set.
        super.updateDrawState(ds)
        ds.color = color
        ds.baselineShift = baselineShift
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Superclass fields are written first, then color and baselineShift, so a reader must
        // follow that order.
        super.writeToParcel(dest, flags)
        dest.writeInt(color)
        dest.writeInt(baselineShift)
    }
}
