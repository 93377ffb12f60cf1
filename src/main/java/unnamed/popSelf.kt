package unnamed

import androidx.fragment.app.Fragment

/**
 * Closes this fragment: pops the back stack when it was added to it, otherwise removes it.
 */
fun Fragment.popSelf() {
    if (!isAdded) return
    val fm = parentFragmentManager
    if (fm.backStackEntryCount > 0 && !fm.isStateSaved) {
        fm.popBackStack()
    } else {
        fm.beginTransaction().remove(this).commitAllowingStateLoss()
    }
}
