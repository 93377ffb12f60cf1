/*
 * Advances the feed one card: hands any current profile to the home view model, resets feed state,
 * then raises selectedIndex.
 */
package pdb.app.user.irl.feed

class AdvanceFeedAction(private val perf: FeedsPagerFragmentPerf) : Function0<Unit> {
    override fun invoke() {
        val profile = perf.currentProfile
        if (profile != null) {
            perf.homeViewModel.handleProfile(profile)
        }
        perf.resetFeedState()
        perf.selectedIndex = perf.selectedIndex + 1
        // After the increment, index 1 or below shows rewind tips, 3 or above shows preference
        // tips, and 2 shows neither.
        if (perf.selectedIndex <= 1) {
            perf.showRewindTips()
        } else if (perf.selectedIndex >= 3) {
            perf.showPreferenceTips()
        }
    }
}
