package unnamed

import com.google.android.material.tabs.TabLayout

/**
 * Selects the tab at index, if there is one.
 */
fun TabLayout.selectTabAt(index: Int) {
    getTabAt(index)?.select()
}
