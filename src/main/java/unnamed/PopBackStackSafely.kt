package unnamed

import androidx.fragment.app.Fragment

/** Pops the back stack (up to and including [name], when given) without throwing. */
fun Fragment.popBackStackSafely(name: String? = null) = FragmentUtils.popBackStackSafely(this, name)
