package unnamed

import androidx.fragment.app.Fragment

/**
 * Goes back one step of the back stack this fragment is on.
 */
fun Fragment.popBack() = popBackStack()
