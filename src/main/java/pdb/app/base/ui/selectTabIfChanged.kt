package pdb.app.base.ui

import com.google.android.material.tabs.TabLayout

/**
 * Selects the tab at index unless it is already the selected one.
 */
fun selectTabIfChanged(tabLayout: TabLayout, index: Int) {
    if (tabLayout.selectedTabPosition != index) {
        tabLayout.getTabAt(index)?.select()
    }
}
