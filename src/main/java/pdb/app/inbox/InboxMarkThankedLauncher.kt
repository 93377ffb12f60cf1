/*
 * Sends a thank-award request for an id on the IO dispatcher, then marks the matching inbox
 * message in the view model's request list as thanked.
 */
package pdb.app.inbox

import kotlinx.coroutines.withContext
import pdb.app.repo.inbox.InboxMessage
import unnamed.ApiProvider
import unnamed.AwardApi
import unnamed.handleError
import kotlinx.coroutines.Dispatchers

class InboxMarkThankedLauncher(
    private val id: String,
    private val model: InboxViewModel,
) {

    suspend fun invoke() {
        withContext(Dispatchers.IO) {
            val apiResponse = ApiProvider.instance.retrofit().create(AwardApi::class.java).thankAward(id)
            handleError(apiResponse.error)
            // Only InboxMessage entries are searched, and only the first one whose id matches is
            // taken.
            val inbox = model.requestStateFlow.value.filterIsInstance<InboxMessage>().firstOrNull {
                it.getId() == id
            }
            // If no message with this id is in the current list, nothing is changed.
            inbox?.awardThanked = true
        }
    }
}
