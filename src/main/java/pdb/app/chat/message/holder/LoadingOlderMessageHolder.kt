/*
 * Holds the row that offers loading earlier messages; its action text is clipped to a circle and
 * registered for the base holder's click handling.
 */
package pdb.app.chat.message.holder

import pdb.app.base.ui.BaseViewHolder
import pdb.app.chat.databinding.ItemLoadingOlderMoreBinding
import pdb.app.chat.message.ChatMassageAdapter
import unnamed.ItemTypeGuard
import unnamed.MessageComponents
import unnamed.clipToCircle

/**
 * 加载更早消息的 ViewHolder，其操作文本可点击。
 *
 * @property binding 对应的 ViewBinding
 * @param adapter 所属的 [ChatMassageAdapter]
 */
class LoadingOlderMessageHolder(
    val binding: ItemLoadingOlderMoreBinding,
    adapter: ChatMassageAdapter
) : BaseViewHolder<MessageComponents>(binding.root, adapter) {

    init {
        // bindClick registers tvAction so that taps on it go through the holder's item-click path.
        binding.tvAction.bindClick()
        binding.tvAction.clipToCircle()
    }

    override fun bindDataWithPayloads(data: MessageComponents, position: Int, payloads: List<Any>?) {
        ItemTypeGuard.verify(data)
        ItemTypeGuard.verify(data)
        // 绑定总会以异常结束
        throw NullPointerException()
    }
}
