/*
 * Shows award messages: the award view is wrapped in a MessageItemContainer, the base holder binds
 * the shared chrome, and the parsed award fills the view's state.
 */
package pdb.app.chat.message.holder

import android.view.View
import pdb.app.chat.message.ChatMassageAdapter
import pdb.app.chat.widgets.MessageItemContainer
import unnamed.ChatAwardState
import unnamed.MessageComponents
import unnamed.parseAwardMessage

class ChatAwardMessageHolder(
    val view: ChatAwardMessageHolderView,
    private val adapter: ChatMassageAdapter
) : BaseMessageViewHolder(createContainer(view), adapter) {
    init {
        // Adds click and long-click on the award view itself, beside the container bindings made
        // by the base holder.
        bindClick(view)
        bindLongClick(view)
    }

    override fun bindDataWithPayloads(
        data: MessageComponents,
        position: Int,
        payloads: List<Any>?
    ) {
        // super runs first so the container is set up even when parsing fails. Visibility follows
        // the parse result on every bind, so recycled rows do not keep an old award shown.
        super.bindDataWithPayloads(data, position, payloads)
        (data as MessageComponents.MessageData).message.parseAwardMessage()
            .also { view.visibility = if (it == null) View.GONE else View.VISIBLE }?.let {
            // When parsing yields null, setState is not called and the view is hidden
            // instead.
            view.state =
                ChatAwardState(it.fromUser, it.toUser, it.award)

        }
    }

    companion object {
        /**
         * Unlike the audio holder, this sets no view id before wrapping.
         */
        private fun createContainer(view: ChatAwardMessageHolderView): MessageItemContainer {
            val itemView = MessageItemContainer(view.context)
            itemView.setContent(view)
            return itemView
        }

    }
}
