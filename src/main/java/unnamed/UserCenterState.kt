/*
 * Two flags default to false; offerBgUrl may be any type or null.
 */
package unnamed

data class UserCenterState(
    val showCommunityDisc: Boolean = false,
    val showPersonalityDisc: Boolean = false,
    val offerBgUrl: Any? = null
)
