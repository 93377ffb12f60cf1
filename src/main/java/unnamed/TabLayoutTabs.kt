package unnamed

import com.google.android.material.tabs.TabLayout

/** The selected tab, or null when none is. */
fun TabLayout.selectedTab(): TabLayout.Tab? = getTabAt(selectedTabPosition)

/** The selected tab, or null when none is; see [selectedTab]. */
fun TabLayout.currentTab(): TabLayout.Tab? = selectedTab()

/** Selects the tab at [index]; an index with no tab changes nothing. */
fun TabLayout.selectTabByIndex(index: Int) {
    getTabAt(index)?.let { selectTab(it) }
}
