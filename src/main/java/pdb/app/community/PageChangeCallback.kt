/*
 * Relays ViewPager2 events to a DividerTabLayout and the home community tab. onPageSelected stores
 * the page in the shared IntRef, reactivates the tab's pager and snaps the divider; once scrolling
 * goes idle, the stored index selects the matching tab.
 */
package pdb.app.community

import androidx.viewpager2.widget.ViewPager2
import kotlin.jvm.internal.Ref.IntRef
import pdb.app.base.wigets.DividerTabLayout
import unnamed.selectTabIfChanged

// Keeps the tab layout and the active pager in step with the ViewPager2.
class PageChangeCallback(
  private val selectedPage: IntRef,
  private val tab: HomeCommunityTab,
  private val layout: DividerTabLayout,
) : ViewPager2.OnPageChangeCallback() {
  override fun onPageScrollStateChanged(state: Int) {
    super.onPageScrollStateChanged(state)
    if (state == ViewPager2.SCROLL_STATE_IDLE) {
      // Negative stored indices fall through the when, leaving tab selection and pager unchanged.
      when (val index = selectedPage.element) {
        in 0..Int.MAX_VALUE -> {
          layout.selectTabIfChanged(index = index)
          with(tab) { setActivePager(pager = getPager()) }
        }
      }
    }
  }

  override fun onPageScrolled(
    position: Int,
    positionOffset: Float,
    positionOffsetPixels: Int,
  ) {
    // Moves the divider with the drag, not immediately; onPageSelected later snaps it.
    layout.updateDividerOffset(position = position, positionOffset = positionOffset, immediately = false)
    super.onPageScrolled(position, positionOffset, positionOffsetPixels)
  }

  override fun onPageSelected(position: Int) {
    super.onPageSelected(position)
    selectedPage.element = position
    with(tab) { setActivePager(pager = getPager()) }
    layout.updateDividerOffset(position = position, positionOffset = 0f, immediately = true)
  }
}
