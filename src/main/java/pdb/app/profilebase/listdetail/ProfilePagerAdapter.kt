/*
 * Supplies the three detail pages of a ProfileListDetailFragment, each created with the same id
 * argument. The casts and profiles pages also get a sort filter provider that reads the fragment's
 * sort filter bar each time it is called, not once when the page is created.
 */
package pdb.app.profilebase.listdetail

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.PDBFragmentStateAdapter
import unnamed.withArgs

class ProfilePagerAdapter(
    private val profileFragment: ProfileListDetailFragment,
    private val id: String
) : PDBFragmentStateAdapter(profileFragment) {
    override fun getItemCount() = 3

    // Page 1 lists casts, page 2 crews, every other position profiles
    override fun createFragment(p: Int): Fragment {
        return when (p) {
            // The provider yields null when the bar has no filters, otherwise the bar's current
            // selection.
            1 -> ProfileListDetailFragment.CastsPager().withArgs { putString("id", id) }.apply {
                setSortFilterProvider { profileFragment.binding.sortFilterBar.run { if (hasFilters) getSelectedFilter() else null } }
            }
            2 -> ProfileListDetailFragment.CrewsPager().withArgs { putString("id", id) }
            else -> ProfileListDetailFragment.ProfilesPager().withArgs { putString("id", id) }.apply {
                setSortFilterProvider { profileFragment.binding.sortFilterBar.run { if (hasFilters) getSelectedFilter() else null } }
            }
        }
    }
}
