/*
 * Shows one styled text label as a single-item list adapter. Each holder copies the adapter's
 * typeface, size, color, padding, weight and size settings onto a new PBDTextView once, when it is
 * created, and each bind only sets the text from label. Styling changes therefore reach only
 * holders created later, while label is read again on every bind.
 */
package pdb.app.base.ui

import android.graphics.Color
import android.graphics.Typeface
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import pdb.app.base.wigets.PBDTextView

/**
 * The bottom and end padding default to the top and start values, so paddingTop = 8 alone gives 8
 * on both top and bottom.
 */
class LabelAdapter(
    var label: String = "",
    val textColor: Int = Color.BLACK,
    val textSizeSp: Float = 12f,
    val paddingTop: Int = 0,
    val paddingBottom: Int = paddingTop,
    val paddingStart: Int = 0,
    val paddingEnd: Int = paddingStart,
    var typeface: Typeface? = null,
    val fontWeight: Int = 400,
    val width: Int = WRAP_CONTENT,
    val height: Int = WRAP_CONTENT,
) : AbsOneItemAdapter<LabelAdapter.ViewHolder>() {
    inner class ViewHolder constructor(view: PBDTextView) : RecyclerView.ViewHolder(view) {
        init {
            // A null typeface leaves the view's own default in place.
            typeface?.also { view.typeface = it }
            // TextView.setTextSize(float) reads the value as sp, so 12f is 12sp.
            view.textSize = textSizeSp
            view.setTextColor(textColor)
            view.setPadding(paddingStart, paddingTop, paddingEnd, paddingBottom)
            view.setFontWeight(fontWeight)
            // RecyclerView.LayoutParams are used so the RecyclerView can lay out the item.
            view.layoutParams = RecyclerView.LayoutParams(width, height)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
        PBDTextView(parent.context)
    )

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        (holder.itemView as TextView).setText(label)
    }
}
