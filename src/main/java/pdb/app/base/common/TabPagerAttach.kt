/*
 * Links a TabLayout to a ViewPager2 whose pages are built by a factory the caller supplies, keyed
 * by tab id. bind installs the pager adapter, then attaches a TabLayoutMediator that sets each
 * tab's tag and text, and last applies userInputEnabled.
 */
package pdb.app.base.common

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.PDBFragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

class TabPagerAttach(
    val tabLayout: TabLayout,
    val viewPager: ViewPager2,
    private val tabNames: Array<String>,
    private val tabIds: Array<Int?>,
    val userInputEnabled: Boolean = true
) {
    /**
     * @param tabConfig config TabLayout.Tab
     */
    fun bind(
        fragment: Fragment,
        creator: (tabId: Int?) -> Fragment,
        tabConfig: (TabLayout.Tab.() -> Unit)? = null
    ) {
        viewPager.adapter = object : PDBFragmentStateAdapter(fragment) {
            override fun getItemCount(): Int {
                // The page count comes from tabNames, so tabIds needs at least as many entries, or
                // building a page or a tab throws at the extra positions.
                return tabNames.size
            }

            override fun createFragment(position: Int): Fragment {
                return creator(tabIds[position])
            }
        }

        TabLayoutMediator(tabLayout, viewPager) { tab, position ->
            tab.tag = tabIds[position]
            tab.text = tabNames[position]
            // tabConfig runs after the tag and text are set, so it can override them.
            tabConfig?.let { tab.it() }
        }.attach()

        viewPager.isUserInputEnabled = userInputEnabled
    }
}
