/*
 * Shows a fixed localized "unknown message" text inside the same MessageItemContainer used for
 * text messages. It does this for any data it receives.
 */
package pdb.app.chat.message.holder

import pdb.app.base.wigets.PBDTextView
import pdb.app.chat.message.ChatMassageAdapter
import pdb.app.chat.widgets.MessageItemContainer
import pdb.app.wording.R
import unnamed.MessageComponents

class UnknownMessageViewHolder(val textView: PBDTextView, private val adapter: ChatMassageAdapter) : BaseMessageViewHolder(
    MessageItemContainer(textView.context).apply {
        setContent(textView)
    }, adapter
) {

    override fun bindDataWithPayloads(data: MessageComponents, position: Int, payloads: List<Any>?) {
        super.bindDataWithPayloads(data, position, payloads)
        // Set after the base bind and whatever the data type, so every item bound here shows the
        // same wording.
        textView.setText(R.string.inbox_unknown_message)
    }
}
