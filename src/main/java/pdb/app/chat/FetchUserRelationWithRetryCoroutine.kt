/*
 * Runs fetchUserRelation once on the IO dispatcher and returns its result as it is.
 */
package pdb.app.chat

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pdb.app.network.Result
import pdb.app.repo.user.UserRelation

private suspend fun ChatViewModel.fetchUserRelationWithRetry(userId: String): Result<UserRelation> {
    return withContext(Dispatchers.IO) { fetchUserRelation(userId) }
}
