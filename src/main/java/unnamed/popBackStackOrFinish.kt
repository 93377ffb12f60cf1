package unnamed

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment

/**
 * Pops the back stack while it holds more than threshold entries; otherwise closes the enclosing
 * dialog, or finishes the activity.
 */
fun Fragment.popBackStackOrFinish(threshold: Int = 1) {
    if (parentFragmentManager.backStackEntryCount > threshold) {
        parentFragmentManager.popBackStack()
        return
    }
    val parent = parentFragment
    if (parent is DialogFragment) {
        parent.dismiss()
        return
    }
    (parent ?: this).requireActivity().finish()
}
