/*
 * Builds a callback that passes a category filter to the pager fragments at positions 0 and 1. It
 * skips any fragment that is missing or not a Pager; position 2 never receives the filter.
 */
package pdb.app.profilebase.listdetail

import androidx.fragment.app.Fragment
import pdb.app.base.common.CategoryFilter

fun pagerEventForwarder(getPagerFragment: (Int) -> Fragment?): (CategoryFilter) -> Unit = { filter ->
    getPagerFragment(0)?.let {
        if (it is ProfileListDetailFragment.Pager)
            it.applySortFilter(filter)
    }
    getPagerFragment(1)?.let {
        if (it is ProfileListDetailFragment.Pager)
            it.applySortFilter(filter)
    }
}
