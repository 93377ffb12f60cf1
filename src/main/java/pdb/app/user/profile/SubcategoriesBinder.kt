/*
 * Fills the subcategory list with the profile's subcategories. It reuses the list's existing
 * SubcategoriesAdapter, or creates one sized to the list's width with the fragment as its
 * callback. A null subcategory list is passed on as an empty list.
 */
package pdb.app.user.profile

import android.view.View
import pdb.app.profilebase.SubcategoriesAdapter
import pdb.app.repo.profile.Profile
import pdb.app.repo.profile.Subcategory
import pdb.app.user.databinding.FragmentProfileDetailBinding

class SubcategoriesBinder(
    private val view: View,
    private val binding: FragmentProfileDetailBinding,
    private val profile: Profile,
    private val fragment: ProfileDetailFragment
) : Runnable {

    override fun run() {
        var subcategoriesAdapter: SubcategoriesAdapter?
        val adapter = binding.subcategoryList.adapter
        if (adapter is SubcategoriesAdapter) {
            subcategoriesAdapter = adapter
        } else {
            subcategoriesAdapter = null
        }
        if (subcategoriesAdapter == null) {
            // The width is read at this moment, so a list that has not been laid out yet hands a
            // width of 0 to the adapter.
            subcategoriesAdapter = SubcategoriesAdapter(binding.subcategoryList.width)
            binding.subcategoryList.adapter = subcategoriesAdapter
            subcategoriesAdapter.callback = fragment
        }
        var list: List<Subcategory>? = profile.subcategories
        if (list == null) {
            list = emptyList()
        }
        subcategoriesAdapter.replaceAll(list)
    }
}
