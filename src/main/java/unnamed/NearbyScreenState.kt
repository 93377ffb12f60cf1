/*
 * Immutable state for a nearby-users screen. The default values give an empty, not-yet-loaded
 * screen, with blurred set to true at the start.
 */
package unnamed

import pdb.app.repo.user.UserItem

data class NearbyScreenState(
    val loadState: LoadState = LoadState.NONE,
    val users: List<UserItem2> = emptyList(),
    val likedUserIds: Set<String> = emptySet(),
    val relationMap: Map<String, String> = emptyMap(),
    val isRefreshing: Boolean = false,
    val chatSource: String? = null,
    val startingChatIds: Set<String> = emptySet(),
    val emptyLocation: Boolean = false,
    val nearbyListDescriptionLink: String? = null,
    val myProfile: MyProfile? = null,
    val blurred: Boolean? = true,
    val blurredJumpLink: String? = null,
)
