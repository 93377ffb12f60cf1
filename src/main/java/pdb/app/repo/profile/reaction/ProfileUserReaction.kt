/*
 * One reaction entry: icon, comment text, optional user and profile, and a creation time held as a
 * Long.
 */
package pdb.app.repo.profile.reaction

import androidx.annotation.Keep

import pdb.app.network.bean.ProfileReactionIcon
import pdb.app.repo.profile.Profile
import pdb.app.repo.user.User

@Keep
data class ProfileUserReaction(
    val id: String,
    val profileReaction: ProfileReactionIcon,
    val comment: String,
    val user: User?,
    val profile: Profile?,
    val createDate: Long,
)
