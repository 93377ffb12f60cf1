/*
 * Renders a date separator whose text is the message's date, formatted by DateFormatter.
 */
package pdb.app.chat

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import unnamed.DateFormatter
import unnamed.DateSeparator
import unnamed.MessageComponents

class TimestampItem(private val fragment: ChatFragment, private val msg: MessageComponents) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        DateSeparator(
            text = DateFormatter.format(
                fragment.requireContext(),
                (msg as MessageComponents.DateSeparator).date.time
            )
        )
    }
}
