/*
 * True only for a request channel whose creator is not the current user.
 */
package pdb.app.inbox

import io.getstream.chat.android.models.Channel
import pdb.app.common.UserContext
import unnamed.isRequestChannel

class IsOtherUserChannelPredicate {
    suspend fun invoke(channel: Channel): Boolean {
        return channel.isRequestChannel() && !UserContext.isCurrentUser(channel.createdBy.id)
    }
}
