package pdb.app.chat

import pdb.app.im.api.models.GroupInfo
import pdb.app.network.Result
import unnamed.LoadState
import unnamed.MessageListState

class GroupInfoUpdate(private val result: Result<GroupInfo>) : Function1<MessageListState, MessageListState> {
    // Builds a fresh state; everything except the load state and the name falls back to defaults.
    override fun invoke(state: MessageListState): MessageListState {
        // When needWatch is set, REQUEST_NEXT asks for a further load step instead of finishing
        // with SUCCESS.
        val loadState =
            if (result.data.needWatch) LoadState.REQUEST_NEXT else LoadState.SUCCESS
        return MessageListState(
            listLoadState = loadState,
            channelName = result.data.groupChat.name
        )
    }
}
