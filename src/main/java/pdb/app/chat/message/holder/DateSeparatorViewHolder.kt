/*
 * Shows a date separator row: the bound item is cast to DateSeparator, and DateFormatter formats
 * its date's millisecond time, using the item's context, into the text view.
 */
package pdb.app.chat.message.holder

import pdb.app.base.ui.BaseViewHolder
import pdb.app.base.wigets.PBDTextView
import pdb.app.chat.message.ChatMassageAdapter
import unnamed.DateFormatter
import unnamed.MessageComponents

class DateSeparatorViewHolder(
    private val textView: PBDTextView,
    adapter: ChatMassageAdapter
) : BaseViewHolder<MessageComponents>(textView, adapter) {

    override fun bindDataWithPayloads(data: MessageComponents, position: Int, payloads: List<Any>?) {
        data as MessageComponents.DateSeparator

        textView.text = DateFormatter.formatDate(itemContext, data.date.time)
    }
}
