package pdb.app.chat

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import unnamed.MessageComponents
import unnamed.emojiActionBanner

class CardItem(private val msg: MessageComponents, private val fragment: ChatFragment) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // msg must be a CardModel, or the cast throws.
        val data = msg as MessageComponents.CardModel
        // h() and f() are always stringified. A null b(), e() or g() is passed as null, not as the
        // text "null".
        emojiActionBanner(
            imageResId = data.d(),
            emojiContent = data.h().toString(),
            emojiConfirm = data.f().toString(),
            emojiUndo = data.b()?.toString(),
            message = data.e()?.toString(),
            suggestion = data.g()?.toString(),
            onButtonClick = { fragment.onRequestEvent(data) },
            onUndoClick = { fragment.onRequestAction(data) }
        )
    }
}
