/*
 * Drives the home feed's reaction to ViewPager2 paging. The Ref holders are shared with the
 * fragment, so last page, selected page, drag offset and the comment animation job persist across
 * callbacks and reach onPageSelectedForward. When scrolling settles on the pending page with no
 * overlay showing, the current profile's indicator starts. During scrolls the indicator hides on a
 * drag back, and progress follows the offset on the selected page.
 */
package pdb.app.user.irl.feed

import androidx.viewpager2.widget.ViewPager2
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import kotlinx.coroutines.Job

class FeedPageChangeCallback(
    private val lastPager: Ref.IntRef,
    private val fragment: HomeFeedsFragment,
    private val ignoreBack: Ref.BooleanRef,
    private val firstEnter: Ref.BooleanRef,
    private val feedsAdapter: ProfileFeedAdapter,
    private val commentAnimJob: Ref.ObjectRef<Job?>,
    private val selectedPage: Ref.IntRef,
    private val dragOffset: Ref.FloatRef,
) : ViewPager2.OnPageChangeCallback() {
    override fun onPageScrollStateChanged(state: Int) {
        super.onPageScrollStateChanged(state)
        if (state == ViewPager2.SCROLL_STATE_IDLE) {
            // This local shadows the selectedPage field and holds the fragment's pending page,
            // which may be null.
            val selectedPage = fragment.getPendingPage()
            // index is null when no page is pending, so the check below compares against true
            // explicitly.
            val index = selectedPage?.equals(
                fragment.binding.viewPager.currentItem
            )
            if (index == true && fragment.checkNoVisibleOverlay()) {
                fragment.currentProfile?.let {
                    fragment.currentHolder?.indicatorController?.startProfile(
                        it.id, it.items.size
                    )
                }
            }
            // The relation guide is triggered on every idle state, whether or not the indicator
            // started.
            fragment.triggerRelationGuide()
        }
    }

    override fun onPageScrolled(
        position: Int, positionOffset: Float, positionOffsetPixels: Int
    ) {
        // Hides the indicator when the pager sits behind the selected page and the previous offset
        // was under half, unless the view model holds that position pair.
        if ((position < selectedPage.element)
            && (dragOffset.element < 0.5f)
            && fragment.homeViewModel.shouldHold(position, selectedPage.element).not()
        ) {
            fragment.binding.indicatorView.hide()
        }

        // Progress mirrors the live offset (0 to 1) only on the selected page while the indicator
        // shows.
        if (position == selectedPage.element && fragment.binding.indicatorView.isShowing) {
            fragment.binding.progressView.progress = positionOffset
        }
        // Stored after the checks, so the next scroll event compares against this frame's offset.
        dragOffset.element = positionOffset
        super.onPageScrolled(position, positionOffset, positionOffsetPixels)
    }

    override fun onPageSelected(position: Int) {
        super.onPageSelected(position)
        // A real page change is handled on the next frame, once the view is still attached.
        if ((abs(lastPager.element - position) >= 1)) {
            fragment.binding.viewPager.post {
                fragment.view?.let {
                    fragment.onPageSelectedForward(
                        ignoreBack, lastPager, firstEnter, feedsAdapter, commentAnimJob, position
                    )
                }
            }
        } else {
            // A difference of 0 means the same page was reselected, and it is forwarded at once
            // without posting.
            fragment.onPageSelectedForward(
                ignoreBack, lastPager, firstEnter, feedsAdapter, commentAnimJob, position
            )
        }
    }
}
