package pdb.app.user.irl.feed

internal class MeetNearbyReloadAction(private val f: HomeFeedsFragment) : () -> Unit {
    override fun invoke() = f.getNearbyViewModelOf().refreshUsers(true)
}
