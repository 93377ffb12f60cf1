/*
 * Supplies a row of tappable emoji: each item is a plain string shown in a bold white size-20 text
 * view with 12dp side padding. loadDefaultEmojis fills the list with eight fixed emoji through
 * replaceAll, and each view is registered with bindClick when its holder is created.
 */
package pdb.app.chat.widgets

import android.graphics.Color
import android.view.ViewGroup
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.ui.BaseViewHolder
import pdb.app.base.wigets.PBDTextView
import unnamed.FontWeight2
import unnamed.dpInt

class QuickEmojiAdapter : BaseAdapter<String>() {
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseViewHolder<String> {
        return ViewHolder(PBDTextView(parent.context), this)
    }

    fun loadDefaultEmojis() {
        replaceAll(listOf("🧡", "🤩", "😌", "👍", "😳", "😅", "😂", "✨"))
    }

    class ViewHolder(tv: PBDTextView, private val adapter: QuickEmojiAdapter) :
        BaseViewHolder<String>(tv, adapter) {

        private val textView = tv

        init {
            bindClick(tv)
            // Only horizontal padding is set; vertical padding keeps the view's own values.
            tv.setPadding(
                12.dpInt,
                tv.paddingTop,
                12.dpInt,
                tv.paddingBottom
            )
            tv.setTextSize(20f)
            tv.setFontWeight(FontWeight2.Bold)
            tv.setTextColor(Color.WHITE)
        }

        override fun bindData(data: String, position: Int) {
            super.bindData(data, position)
            textView.text = data
        }
    }
}
