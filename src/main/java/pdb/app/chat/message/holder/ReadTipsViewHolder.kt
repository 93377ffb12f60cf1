/*
 * Shows a small, right-aligned read-status line in the chat list, with text from a ReadTipsModel.
 * When read receipts are enabled the text is gray_05. When they are not, the text uses
 * premium_main and the readReceiptPromptShow analytics event is logged.
 */
package pdb.app.chat.message.holder

import android.view.Gravity
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import androidx.recyclerview.widget.RecyclerView
import pdb.app.base.R
import pdb.app.base.ui.BaseViewHolder
import pdb.app.base.wigets.PBDTextView
import pdb.app.chat.R as ChatR
import pdb.app.chat.message.ChatMassageAdapter
import unnamed.Analytics3
import unnamed.MessageComponents
import unnamed.dpToPx
import unnamed.getColorCompat

/**
 * 消息已读回执状态的显示视图。
 *
 * 在消息列表中展示已读提示文字，居右显示，可点击。
 * 未开启已读回执时以高级会员色显示提示并上报曝光。
 *
 * @property textView 显示已读状态的文字视图
 * @param adapter 所属的 [ChatMassageAdapter]
 */
internal class ReadTipsViewHolder(val textView: PBDTextView, adapter: ChatMassageAdapter) : BaseViewHolder<MessageComponents>(textView, adapter) {
    init {
        with(textView) {
            textSize = 10f
            // This gray_04 is replaced on every bind, so the color set in bindDataWithPayloads is
            // the one that shows.
            setTextColor(itemContext.getColorCompat(R.color.gray_04))
            gravity = Gravity.END
            // The fixed tvReadTips id lets click handling tell this row's taps apart from those of
            // other views.
            id = ChatR.id.tvReadTips
            bindClick()
            layoutParams = RecyclerView.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
            setPadding(12.dpToPx(itemContext), 4.dpToPx(itemContext), 12.dpToPx(), 12.dpToPx(itemContext))
        }
    }

    override fun bindDataWithPayloads(data: MessageComponents, position: Int, payloads: List<Any>?) {
        super.bindDataWithPayloads(data, position, payloads)
        val readTips = data as MessageComponents.ReadTipsModel
        textView.text = readTips.text

        val textColor = if (readTips.isReadReceiptEnabled) {
            itemContext.getColorCompat(R.color.gray_05)
        } else {
            // The event fires on every bind of a row with receipts disabled, so rebinding the same
            // row logs it again.
            Analytics3.logEvent("readReceiptPromptShow")
            itemContext.getColorCompat(R.color.premium_main)
        }
        textView.setTextColor(textColor)
    }
}
