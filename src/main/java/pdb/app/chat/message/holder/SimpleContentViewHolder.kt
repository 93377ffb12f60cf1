/*
 * Binds a SimpleContentModel to a SimpleContentView that spans the list width, with 24dp margins
 * above and below. The text is green only when style equals "green" and gray_04 otherwise. Any
 * action is passed on to the view, and a click listener is attached only when the view reports
 * that it just created the action button, so rebinding a recycled holder does not register it
 * again.
 */
package pdb.app.chat.message.holder

import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import androidx.recyclerview.widget.RecyclerView
import pdb.app.base.R
import pdb.app.base.ui.BaseViewHolder
import pdb.app.chat.message.ChatMassageAdapter
import unnamed.MessageComponents
import unnamed.dpToPx
import unnamed.getColorCompat

/**
 * 通用文本提示消息视图。
 *
 * 文字颜色由样式决定（"green" 为绿色，否则为灰色），
 * 可附带由 [MessageComponents.ActionModel] 描述的操作按钮。
 *
 * @property contentView 展示文字与操作的 [SimpleContentView] 视图
 * @param adapter 所属的 [ChatMassageAdapter]
 */
class SimpleContentViewHolder(
    private val contentView: SimpleContentView,
    adapter: ChatMassageAdapter
) : BaseViewHolder<MessageComponents>(contentView, adapter) {

    init {
        contentView.layoutParams = RecyclerView.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply {
            bottomMargin = 24.dpToPx()
            topMargin = 24.dpToPx()
        }
    }

    override fun bindDataWithPayloads(data: MessageComponents, position: Int, payloads: List<Any>?) {
        super.bindDataWithPayloads(data, position, payloads)
        data as MessageComponents.SimpleContentModel
        contentView.textView.setTextColor(
            if (data.style == "green") itemContext.getColorCompat(R.color.pbdgreen_04) else {
                itemContext.getColorCompat(R.color.gray_04)
            }
        )
        contentView.textView.text = data.text
        val actionView = contentView.applyAction(data.action)
        if(actionView != null) {
            actionView.bindClick()
        }
    }
}
