/*
 * Reloads nearby users from the empty state, but only when the location LiveData holds true.
 */
package pdb.app.user.irl.feed

/**
 * 空状态刷新action
 * */
internal class MeetNearbyRefreshAction(private val fragment: HomeFeedsFragment) : () -> Unit {
    override fun invoke() {
        if (fragment.getLocationLiveDataOf().value == true) fragment.getNearbyViewModelOf().loadUsers()
    }
}
