package unnamed

import androidx.fragment.app.Fragment

/**
 * Goes back one step: pops this fragment's back stack, or leaves the screen when it is empty.
 */
fun Fragment.navigateBack() {
    if (parentFragmentManager.backStackEntryCount > 0) {
        parentFragmentManager.popBackStack()
    } else {
        activity?.onBackPressedDispatcher?.onBackPressed()
    }
}
