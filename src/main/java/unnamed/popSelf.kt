package unnamed

import androidx.fragment.app.Fragment

/**
 * Closes this fragment: pops the back stack when the top entry is its own (named by its class, as
 * addFragment names it), otherwise removes it.
 */
fun Fragment.popSelf() {
    if (!isAdded) return
    val fm = parentFragmentManager
    if (fm.backStackEntryCount > 0 && !fm.isStateSaved && fm.getBackStackEntryAt(fm.backStackEntryCount - 1).name == javaClass.simpleName) {
        fm.popBackStack()
    } else {
        fm.beginTransaction().remove(this).commitAllowingStateLoss()
    }
}
