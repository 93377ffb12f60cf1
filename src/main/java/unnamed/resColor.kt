package unnamed

import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

/**
 * The colour resource id as an ARGB int, for this fragment's theme.
 */
fun Fragment.resColor(@ColorRes id: Int): Int = ContextCompat.getColor(requireContext(), id)
