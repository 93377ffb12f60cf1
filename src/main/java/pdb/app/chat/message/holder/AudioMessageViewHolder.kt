/*
 * Shows audio messages by wrapping an AudioMessageView in a MessageItemContainer. The base holder
 * binds the shared bubble parts, and this holder then sets the tint, source and duration.
 */
package pdb.app.chat.message.holder

import android.net.Uri
import pdb.app.base.R
import pdb.app.chat.message.ChatMassageAdapter
import pdb.app.chat.widgets.AudioMessageView
import pdb.app.chat.widgets.MessageItemContainer
import unnamed.MessageComponents
import unnamed.getDuration
import unnamed.getColorCompat
import unnamed.isAudio

class AudioMessageViewHolder(
    val audioMessageView: AudioMessageView,
    private val adapter: ChatMassageAdapter,
) : BaseMessageViewHolder(createContainer(audioMessageView), adapter) {

    init {
        bindClick(audioMessageView)
    }

    override fun bindDataWithPayloads(
        data: MessageComponents,
        position: Int,
        payloads: List<Any>?
    ) {
        // The cast runs before super, so a non-MessageData item throws here instead of reaching
        // the base holder's logged early return.
        val messageData = data as MessageComponents.MessageData
        super.bindDataWithPayloads(data, position, payloads)
        audioMessageView.unread = false

        // Own messages use solid_white_98 and other users' messages use gray_02.
        audioMessageView.setPrimaryColor(
            if (messageData.isMine) getColorCompat(
                itemContext,
                R.color.solid_white_98
            ) else getColorCompat(itemContext, R.color.gray_02)
        )


        // Only the first audio attachment with a non-null asset URL is used. The return skips the
        // reset below.
        messageData.message.attachments.firstOrNull { it.isAudio() }?.let { attachment ->
            attachment.assetUrl?.let { Uri.parse(it) }?.let { uri ->
                audioMessageView.setSource(uri)
                // An attachment without a known duration shows 0.
                audioMessageView.setDuration(attachment.getDuration() ?: 0f)
                return
            }
        }
        // Reached when no audio attachment or URL exists, so a recycled view does not keep the
        // previous message's duration.
        audioMessageView.setDuration(0f)
        audioMessageView.unread = false
    }


    companion object {
        /**
         * Lives in the companion because it runs inside the superclass constructor argument,
         * before this holder exists. It assigns a fixed id to the audio view before wrapping it.
         */
        private fun createContainer(audioMessageView: AudioMessageView): MessageItemContainer {
            audioMessageView.id = pdb.app.chat.R.id.audioMessageView
            return MessageItemContainer(audioMessageView.context).also {
                it.setContent(audioMessageView)
            }
        }
    }
}
