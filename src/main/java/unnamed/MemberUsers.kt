/*
 * Returns copies of members whose userId is a key in userMap with that user attached, and passes
 * other members through unchanged.
 */
package unnamed

import io.getstream.chat.android.models.Member
import io.getstream.chat.android.models.User

fun Collection<Member>.attachUsers(
    userMap: Map<String, User>
): Collection<Member> {
    return this.map {
        var member = it
        if (userMap.containsKey(it.userId)) {
            member = member.copy(
                user = userMap[member.userId] ?: member.user
            )
        }
        member
    }
}
