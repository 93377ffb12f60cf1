package pdb.app.search.home

import pdb.app.repo.profile.ProfileItem
import unnamed.BusEvent

/**
 * Posted when the user picked [profile] in SelectProfileSheet opened for the "/profile/selector"
 * route; the screen that opened the sheet listens for it on the event bus.
 */
data class ProfileSelectedEvent(
    val profile: ProfileItem,
    private val time: Long = System.currentTimeMillis(),
) : BusEvent {
    override fun createTime(): Long = time
}
