package pdb.app.chat

import kotlinx.coroutines.flow.FlowCollector

import unnamed.ChatTitleState
import pdb.app.im.api.ChatType

// Passes values on only when the chat is neither a group nor an instant chat
class FilteredCollector(
    private val collector: FlowCollector<Any>,
    private val fragment: ChatFragment
) : FlowCollector<Any> {
    
    override suspend fun emit(value: Any) {
        // Throws ClassCastException if upstream emits anything but ChatTitleState.
        val filteredValue = value as ChatTitleState
        val viewModel: ChatViewModel = fragment.getViewModel()
        // Chat type is read again on every emit.
        val channelType = viewModel.getChatType().value as ChatType
        if (channelType !== ChatType.GROUP && channelType !== ChatType.INSTANT) {
            collector.emit(value)
        }
    }
}
