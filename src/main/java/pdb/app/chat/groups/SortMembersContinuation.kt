/*
 * Copies the group members carried by a network result into a new mutable list and returns it
 * sorted by role in ascending natural order.
 */
package pdb.app.chat.groups

import pdb.app.im.api.models.GroupInfo
import pdb.app.im.api.models.GroupMember
import pdb.app.network.Result

internal class SortMembersContinuation(
    private val result: Result<GroupInfo>,
) {
    suspend operator fun invoke(scope: kotlinx.coroutines.CoroutineScope): List<GroupMember> {
        val list = result.data.groupChat.members.toMutableList()
        // A list with zero or one member is returned as copied; sortWith is stable, so members
        // that share a role keep their original relative order.
        if (list.size > 1) {
            list.sortWith(
                comparator = Comparator { l, r ->
                    compareValues(
                        l.role,
                        r.role,
                    )
                },
            )
        }
        return list
    }
}
