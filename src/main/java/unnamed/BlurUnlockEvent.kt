package unnamed

import pdb.app.repo.profile.ProfileItem

/**
 * The personality type of [profile] (or, with [unlockAll], of every profile) was unlocked and is
 * shown unblurred from now on.
 */
data class BlurUnlockEvent(
    val unlockAll: Boolean,
    val profile: ProfileItem? = null,
) : BusEvent {
    fun unlockAll(): Boolean = unlockAll

    fun profile(): ProfileItem? = profile
}
