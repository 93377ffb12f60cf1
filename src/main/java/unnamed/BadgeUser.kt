package unnamed

import androidx.annotation.Keep
import io.getstream.chat.android.models.User
import pdb.app.network.bean.Image
import pdb.app.repo.analysis.UserRoleBadge

/** A chat user with the role badges shown beside the name, and the chat member it came from. */
@Keep
data class BadgeUser(
    val id: String,
    val image: Image?,
    val lastSeen: Long,
    val name: String,
    val badges: List<UserRoleBadge>? = null,
    val member: User? = null,
)
