/*
 * Binds the header row of the message list by choosing one header text or hiding it. An explicit
 * title wins, then the bubbling wording, then the paper-plane wording; when none applies the text
 * view is hidden.
 */
package pdb.app.chat.message.holder

import androidx.core.view.isVisible

import pdb.app.base.ui.BaseViewHolder
import pdb.app.chat.databinding.ChatMessageHeaderBinding
import pdb.app.chat.message.ChatMassageAdapter
import pdb.app.wording.R

import unnamed.MessageComponents

class ChatHeader(
    private val binding: ChatMessageHeaderBinding,
    private val adapter: ChatMassageAdapter
) : BaseViewHolder<MessageComponents>(
    binding.root,
    adapter
) {

    override fun bindDataWithPayloads(data: MessageComponents, position: Int, payloads: List<Any>?) {
        // Only Header components may reach this holder; any other MessageComponents subtype makes
        // this cast throw ClassCastException.
        data as MessageComponents.Header
        // Every branch sets visibility explicitly because a recycled holder may still show the
        // previous row's header.
        if (!data.title.isNullOrEmpty()) {
            binding.tvHeader.isVisible = true
            binding.tvHeader.text = data.title
        } else if (data.isFromBubbling) {
            binding.tvHeader.isVisible = true
            binding.tvHeader.setText(R.string.chat_from_bubbling_title)
        } else if (data.isFromPaperPlane) {
            binding.tvHeader.isVisible = true
            binding.tvHeader.setText(R.string.chat_from_paper_plane_title)
        } else {
            binding.tvHeader.isVisible = false
        }
    }
}
