/*
 * Builds the state that follows a group info load, keeping only the group name and a page state.
 */
package pdb.app.chat

import pdb.app.im.api.models.GroupInfo
import pdb.app.network.Result

import unnamed.AppLogger

internal class GroupLoadedUpdate(private val result: Result<GroupInfo>) : (ChatViewState) -> ChatViewState {
    override fun invoke(state: ChatViewState): ChatViewState {
        AppLogger.debug(msg = LoadGroupInfoName)
        // A needWatch of true gives REQUEST_NEXT and false gives SUCCESS. Every other field falls
        // back to its default.
        return ChatViewState(
            groupName = result.data.groupChat.name,
            pageState = if (result.data.needWatch) LoadState.REQUEST_NEXT else LoadState.SUCCESS
        )
    }
}
