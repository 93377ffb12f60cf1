package pdb.app.search.discover

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach
import unnamed.inboxRepo

class NotifyCountLoader(private val fragment: HomeDiscoverFragment) {

    /**
     * Never returns while the summary flow keeps emitting, because collect suspends until that
     * flow completes or the caller is cancelled.
     */
    suspend operator fun invoke(scope: CoroutineScope) {
        // Refresh is requested before subscribing to the summary flow.
        fragment.requireViewModel().refresh()
        // restart the animation from its first frame
        fragment.bindingOf().animationView.setProgress(0f)
        fragment.bindingOf().animationView.playAnimation()
        // keeps the notification badge in sync with the inbox summary
        fragment.userContext.inboxRepo()
            .summaryFlow()
            .run(::NotifyCountFlow)
            .onEach(BadgeCountUpdater(fragment)::invoke)
            .collect()
    }
}
