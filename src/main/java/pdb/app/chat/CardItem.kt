package pdb.app.chat

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import unnamed.MessageComponents
import unnamed.EmojiActionBanner

class CardItem(private val msg: MessageComponents, private val fragment: ChatFragment) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // msg must be a CardModel, or the cast throws.
        val data = msg as MessageComponents.EmojiActionBanner
        // tip and title are always stringified. A null description is passed as empty text, a null
        // action, negative action or subtitle as null: none as the text "null".
        EmojiActionBanner(
            emoji = data.tip.toString(),
            title = data.title.toString(),
            desc = data.description.orEmpty(),
            actionText = data.actionText,
            negativeActionText = data.negativeActionText,
            tips = data.subtitle,
            onActionClick = { fragment.onRequestEvent(data) },
            onNegativeActionClick = { fragment.onRequestAction(data) }
        )
    }
}
