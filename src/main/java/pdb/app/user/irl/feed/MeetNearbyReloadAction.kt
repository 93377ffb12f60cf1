/*
 * Refreshes nearby users, passing true to the view model's refreshUsers.
 */
package pdb.app.user.irl.feed

internal class MeetNearbyReloadAction(private val fragment: HomeFeedsFragment) : () -> Unit {
    override fun invoke() = fragment.getNearbyViewModelOf().refreshUsers(true)
}
