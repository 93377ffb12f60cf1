package unnamed

import io.getstream.chat.android.models.User
import pdb.app.network.bean.Image
import pdb.app.repo.analysis.UserRoleBadge

/**
 * Who a 1:1 chat is with, for its title: the other user's id, name, avatar and badges, their chat
 * user (presence) and when they were last active; [text] is the intro line a request came with.
 */
data class ChatTitleState(
    val id: String,
    val name: String,
    val image: Image? = null,
    val badges: List<UserRoleBadge>? = null,
    val timestamp: Long? = null,
    val user: User? = null,
    val lastActiveAt: Long? = null,
    val text: String? = null,
) {
    val userId: String? get() = id.takeIf { it.isNotEmpty() }
}
