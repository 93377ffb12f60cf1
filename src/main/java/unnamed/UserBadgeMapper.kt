package unnamed

import pdb.app.im.api.ChatUser
import pdb.app.repo.user.User

object UserBadgeMapper {
    /** The chat user of a profile user: id, avatar, last seen and name. */
    fun from(user: User): ChatUser = ChatUser(user.id, user.image, user.lastSeen ?: 0L, user.name())
}
