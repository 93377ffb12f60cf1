package unnamed

import pdb.app.repo.award.Award
import pdb.app.repo.user.User

/** An award one user gave another in a chat. */
data class ChatAwardState(
    val fromUser: User,
    val toUser: User,
    val award: Award,
)
