/*
 * Builds a single end-of-list footer: a full-width FrameLayout holding one horizontally centred
 * PBDTextView. The text view shows the common_footer_text string in gray_04 at textSize 12.
 * Nothing varies by position, so binding is a no-op.
 */
package pdb.app.base.ui

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import pdb.app.base.R
import pdb.app.base.wigets.PBDTextView
import unnamed.DensityUtils
import unnamed.getColorCompat

class FooterEndAdapter : AbsOneItemAdapter<FooterEndAdapter.ViewHolder>() {
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        init {
            view.layoutParams = RecyclerView.LayoutParams(-1, -2)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            FrameLayout(parent.context).apply {
                // The text wraps its own size. Its margins come from DensityUtils.dpToPx: 32
                // above, 106 below and 12 on both sides, and these set the footer's height because
                // the frame wraps its content.
                addView(
                    PBDTextView(parent.context).apply {
                        setText(pdb.app.wording.R.string.common_footer_text)
                        setTextColor(context.getColorCompat(R.color.gray_04))
                        textSize = 12F
                    },
                    FrameLayout.LayoutParams(-2, -2)
                        .also {
                            it.gravity = Gravity.CENTER_HORIZONTAL
                            it.topMargin = DensityUtils.dpToPx(32, parent.context)
                            it.marginStart = DensityUtils.dpToPx(12, parent.context)
                            it.bottomMargin = DensityUtils.dpToPx(106, parent.context)
                            // The end margin copies the start margin so the two stay equal.
                            it.marginEnd = it.marginStart
                        }
                )
            }
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = Unit
}
