/*
 * Shows a FooterModel's text as a full-width, centered, 16sp line at weight 500 in pbdgreen_04,
 * padded 24dp horizontally and 16dp vertically. All styling is fixed once in init, so binding only
 * swaps the text.
 */
package pdb.app.chat.message.holder

import android.view.Gravity
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import androidx.recyclerview.widget.RecyclerView
import pdb.app.base.R
import pdb.app.base.ui.BaseViewHolder
import pdb.app.base.wigets.PBDTextView
import pdb.app.chat.message.ChatMassageAdapter
import unnamed.MessageComponents
import unnamed.dpToPx
import unnamed.getColorCompat

/**
 * Unlike the read-tips and simple-content rows, this holder calls no bindClick on its view.
 */
internal class RequestFooter(val textView: PBDTextView, adapter: ChatMassageAdapter): BaseViewHolder<MessageComponents>(textView, adapter) {
    init {
        with(textView) {
            textSize = 16f
            setFontWeight(500)
            setTextColor(itemContext.getColorCompat(R.color.pbdgreen_04))
            gravity = Gravity.CENTER
            val paddingV = 16.dpToPx(itemContext)
            val paddingH = 24.dpToPx(itemContext)
            layoutParams = RecyclerView.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
            setPadding(paddingH, paddingV, paddingH, paddingV)
        }
    }

    override fun bindDataWithPayloads(data: MessageComponents, position: Int, payloads: List<Any>?) {
        super.bindDataWithPayloads(data, position, payloads)
        // The cast fails with ClassCastException for any model other than FooterModel.
        textView.text = (data as MessageComponents.FooterModel).text
    }
}
