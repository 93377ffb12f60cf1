package unnamed

import androidx.fragment.app.Fragment

/**
 * Pops the back stack this fragment is on.
 */
fun Fragment.popBackStack() {
    parentFragmentManager.popBackStack()
}

@JvmName("popBackStackOf")
fun popBackStack(fragment: Fragment) = fragment.popBackStack()
