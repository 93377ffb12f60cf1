package unnamed

import androidx.fragment.app.Fragment

/**
 * Takes this fragment off its fragment manager (a removal the user cannot undo with back).
 */
fun Fragment.removeFragment() {
    if (!isAdded) return
    parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
}
