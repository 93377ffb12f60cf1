/*
 * Loads the target user's interests by fetching following data for the current user and the target
 * id. Errors are caught, each list is batched on a background dispatcher, and every result goes to
 * a handler that updates the model.
 */
package pdb.app.user

import pdb.app.common.UserContext
import unnamed.FollowingRequests
import unnamed.catchFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.Dispatchers

class LoadProfileCoroutine(private val model: HomeUserProfileViewModel, private val userId: String) {

    suspend fun run() {
        val fm = model.userRepository.api
        val s = UserContext.currentUserId()
        val f = FollowingRequests.fetchFollowing(fm, s, userId)
        val f1 = InterestFlow(f).catchFlow()
        // Errors are caught before batching, which runs on the context Dispatchers.Default returns.
        val f2 = ProfileBatchFlow(f1).flowOn(Dispatchers.Default)
        val collector = InterestsUpdateHandler(model = model)
        // collectLatest cancels handling of an older list when a newer one arrives.
        f2.collectLatest(collector)
    }

}
