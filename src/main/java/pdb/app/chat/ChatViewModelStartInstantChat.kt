/*
 * Requests a new instant chat and tracks the returned data, moving the list load state to LOADING
 * and ending at RESET.
 */
package pdb.app.chat

import pdb.app.chat.instant.InstantChatTracker
import unnamed.ApiProvider
import unnamed.ErrorHandler
import unnamed.InstantChatApi
import unnamed.LoadState
import unnamed.MessageNotifier

suspend fun ChatViewModel.startInstantChat() {
    emitUpdate { copy(listLoadState = LoadState.LOADING) }

    runCatching {
        ApiProvider.retrofit().create(InstantChatApi::class.java).createInstantChat()
    }.onSuccess { response ->
        InstantChatTracker.track(response.data)
    }.onFailure {
        emitUpdate { copy(listLoadState = LoadState.ERROR) }
    }.getOrNull()?.error?.let {
        MessageNotifier.show(ErrorHandler.handleError(it))
    }
    // Runs on both paths, so an ERROR set above is replaced at once.
    emitUpdate { copy(listLoadState = LoadState.RESET) }
}
