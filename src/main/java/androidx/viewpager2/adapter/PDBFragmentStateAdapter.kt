package androidx.viewpager2.adapter

import androidx.fragment.app.Fragment

/**
 * The app's pager adapter of fragments hosted by fragment (kept in the package its callers import
 * it from).
 */
abstract class PDBFragmentStateAdapter(fragment: Fragment) : FragmentStateAdapter(fragment)
