/*
 * Builds a reaction with score 1 and the chosen type for the message, carrying the option's URL
 * under "url" in its extra data, and hands it to the view model.
 */
package pdb.app.chat

import io.getstream.chat.android.models.Reaction
import unnamed.MessageComponents
import unnamed.ReactionOption

class ReactionSender(
    private val item: MessageComponents.MessageData,
    private val fragment: ChatFragment
) : (ReactionOption) -> Unit {
    override fun invoke(option: ReactionOption) {
        val reaction = Reaction(
            messageId = item.message.id,
            type = option.type,
            score = 1,
            extraData = mapOf("url" to option.url)
        )
        // The flag is true when the user's own reactions already include this type.
        fragment.viewModel.sendReaction(
            reaction,
            item.message.ownReactions.any { it.type == option.type })
    }
}
