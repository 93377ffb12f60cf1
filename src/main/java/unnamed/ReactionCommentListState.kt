/*
 * Immutable state snapshot bundling an untyped list, a start index, a load state and optional
 * profile data.
 */
package unnamed

import pdb.app.repo.profile.ProfileItem
import pdb.app.repo.profile.reaction.BasicProfile

/**
 * If omitted, basicProfile defaults to null and showInputBar defaults to true.
 */
data class ReactionCommentListState(
    val reactionCommentList: List<*>,
    val startIndex: Int,
    val loadState: LoadState,
    val profile: ProfileItem?,
    val basicProfile: BasicProfile? = null,
    val showInputBar: Boolean = true,
)
