package pdb.app.user.irl.feed

/**
 * 空状态刷新action
 * */
internal class MeetNearbyRefreshAction(private val f: HomeFeedsFragment) : () -> Unit {
    override fun invoke() {
        // Reloads only when location is true. False or null does nothing.
        if (f.getLocationLiveDataOf().value == true) f.getNearbyViewModelOf().loadUsers()
    }
}
