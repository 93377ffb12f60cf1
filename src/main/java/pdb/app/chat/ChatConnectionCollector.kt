/*
 * Pairs the client's connection status with the current channel's state, maps each pair to a UI
 * state and stores it on the view model.
 */
package pdb.app.chat

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.transformLatest
import unnamed.ChannelStateHolder
import unnamed.ChatClientExtensions
import unnamed.ChatClientProvider

// 合并客户端连接状态与频道状态，并写入 connectionStateFlow
suspend fun ChatConnectionCollector(
    stateFlow: Flow<ChannelStateHolder>,
    model: ChatViewModel
) {
    val lowLevelClient = ChatClientProvider.initClientOrDefault()
    val connectState = combine(
        ChatClientExtensions.clientState(lowLevelClient).connectionFlow(),
        stateFlow.transformLatest<ChannelStateHolder, Any?> { CombineFlowCollector(this, it) },
        connectionStateMapper()
    )
    // collectLatest drops an unfinished write when a newer combined value arrives.
    connectState.collectLatest { ChatStateUpdater(model, it) }
}
