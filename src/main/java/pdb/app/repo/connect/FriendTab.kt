/*
 * Describes one friend tab by type, title, description, target link and lottie string, with
 * optional nearby users; bgColor and subTitle may be null but have no default, so every caller
 * must pass them.
 */
package pdb.app.repo.connect

import androidx.annotation.Keep
import androidx.compose.ui.graphics.Color
import pdb.app.repo.user.User

@Keep
data class FriendTab(
    val type: String,
    val title: String,
    val description: String,
    val targetLink: String,
    val lottie: String,
    val nearbyUsers: List<User>? = null,
    val bgColor: Color?,
    val subTitle: String?
)
