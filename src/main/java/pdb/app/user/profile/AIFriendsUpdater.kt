/*
 * Pushes a loaded list of AI friend models into the profile screen's AI friends view, and passes
 * an empty list when the result holds none.
 */
package pdb.app.user.profile

import pdb.app.fundation.ai.AIFriendAPIModel
import pdb.app.fundation.ai.AIFriendsView
import unnamed.ResultState

class AIFriendsUpdater(
    private val fragment: ProfileDetailFragment
) : suspend (ResultState<List<AIFriendAPIModel>>) -> Unit {

    override suspend fun invoke(resultState: ResultState<List<AIFriendAPIModel>>) {
        val aiFriendsView: AIFriendsView = fragment.binding.aiFriends
        var list = resultState.result
        if (list == null) {
            list = emptyList()
        }
        aiFriendsView.updateFriends(list)
    }
}
