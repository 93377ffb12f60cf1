/*
 * Binds a chat text message into a TextLiner wrapped in a MessageItemContainer. It picks the text
 * colour by ownership and a size from the message's font override or its content, then binds the
 * text and relayouts only when bindMessage reports a visible change.
 */
package pdb.app.chat.message.holder

import pdb.app.base.R
import pdb.app.chat.message.ChatMassageAdapter
import pdb.app.chat.widgets.MessageItemContainer
import unnamed.Logger3
import unnamed.MessageComponents
import unnamed.getColorCompat
import unnamed.getEmojiSize
import unnamed.getEmojiSizeForMessage

class TextMessageViewHolder(
    val textLiner: TextLiner, private val adapter: ChatMassageAdapter
) : BaseMessageViewHolder(MessageItemContainer(textLiner.context).apply {
    setContent(textLiner)
}, adapter
) {

    override fun bindDataWithPayloads(data: MessageComponents, position: Int, payloads: List<Any>?) {
        super.bindDataWithPayloads(data, position, payloads)

        // Returns right after logging, so the TextLiner keeps whatever it last showed.
        if (data !is MessageComponents.MessageData) {
            Logger3.e("Chat", "Wrong type of $position: ${data::class.java.name} -> $data")
            return
        }

        val color = if (data.isOwnMessage()) itemView.context.getColorCompat(R.color.solid_white_98) else itemView.context.getColorCompat(
            R.color.gray_02
        )

        textLiner.setTextColor(color)

        // A font-size override takes priority; getEmojiSizeForMessage is used only when there is
        // none.
        val emojiSize = data.getFontSizeOverride()?.let {
            getEmojiSize(it)
        } ?: getEmojiSizeForMessage(data.message())

        textLiner.setTextSize(emojiSize)

        // Colour and size are applied before binding, so they hold even when the text is unchanged
        // and no relayout is requested.
        if (textLiner.bindMessage(data)) {
            textLiner.requestLayout()
        }
    }
}
