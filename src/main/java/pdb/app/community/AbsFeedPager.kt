package pdb.app.community

import android.os.Bundle
import android.os.SystemClock
import android.view.View
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import pdb.app.base.ui.BaseComposeFragment
import pdb.app.repo.community.CommunityPost
import unnamed.BlockedUserEvent
import unnamed.EventBus
import unnamed.IFeedController
import unnamed.obtainViewModel

/**
 * Base for feed pages: subclasses supply feedController and keep canScrollUp current so
 * pull-to-refresh starts only at the top.
 */
abstract class AbsFeedPager : BaseComposeFragment(), SwipeRefreshLayout.OnChildScrollUpCallback {
    val tabTitles: Array<String> by lazy {
        CommunityPost.emptyPromptHelper.getEmptyCommentPrompts(requireContext())
    }
    val homeViewModel: HomeCommunityViewModel by lazy {
        obtainViewModel(HomeCommunityViewModel::class.java, true) as HomeCommunityViewModel
    }
    val refreshing = MutableStateFlow(false)
    var canScrollUp = false
    private var lastRefreshTime = 0L

    abstract val feedController: IFeedController

    // Two taps within 300 ms start a refresh
    fun handleRefreshTap() {
        val now = SystemClock.uptimeMillis()
        // Uptime is monotonic, so wall-clock changes cannot fake a double tap. A first tap at
        // uptime above 300 ms never triggers, because the stored time starts at 0.
        if (now - lastRefreshTime < 300L) {
            beginRefresh()
            // Resetting here makes a third quick tap start a new pair instead of refreshing again.
            lastRefreshTime = 0L
        } else {
            lastRefreshTime = now
        }
    }

    // Raises the refreshing flag and clears it again shortly after
    fun beginRefresh() {
        // StateFlow skips equal values, so the flag must drop back to false or the next call would
        // not emit true again.
        refreshing.value = true
        launchInView {
            // Collectors see true for about one frame.
            delay(16)
            refreshing.value = false
        }
    }

    /**
     * SwipeRefreshLayout starts a pull only while this returns false.
     */
    override fun canChildScrollUp(parent: SwipeRefreshLayout, child: View?): Boolean {
        return canScrollUp
    }

    override fun onRefresh() {
        // no-op
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        launchInView {
            // Watching runs in the view's scope and ends with the view.
            EventBus.watch {
                if (it is BlockedUserEvent) {
                    feedController.onUserBlocked(it.uid)
                }
            }
        }
    }
}
