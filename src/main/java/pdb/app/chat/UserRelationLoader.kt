/*
 * Fetches the channel user's relation on the IO dispatcher, and returns early when the channel
 * state or its user id is null.
 */
package pdb.app.chat

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class UserRelationLoader(private val viewModel: ChatViewModel) {
    suspend operator fun invoke() {
        val userId = (viewModel.channelStateFlow.value ?: return).userId ?: return
        withContext(Dispatchers.IO) {
            FetchUserRelation(viewModel, userId).invoke()
        }
    }
}
