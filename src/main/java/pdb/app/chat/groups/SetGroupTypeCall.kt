/*
 * Suspending call that asks the group API to switch a group between public and private, using the
 * view model's api.
 */
package pdb.app.chat.groups

import kotlinx.coroutines.CoroutineScope
import pdb.app.im.api.GroupChatType
import pdb.app.im.api.GroupType
import unnamed.handleError

internal class SetGroupTypeCall(
    private val viewModel: ManageGroupInfoViewModel,
    private val id: String,
    private val publicFlag: Boolean
) : suspend (CoroutineScope) -> Boolean {
    override suspend fun invoke(scope: CoroutineScope): Boolean {
        // publicFlag picks GroupType.Public or GroupType.Private, and that type's groupChatType
        // value goes into the request for group id.
        val result = viewModel.api.convertGroupChatType(
            id,
            GroupChatType(
                (if (publicFlag) GroupType.Public()
                else GroupType.Private()).groupChatType
            )
        )
        // The Boolean returned is whatever handleError reports for the response's error field.
        return result.error.handleError()
    }
}
