package unnamed

import androidx.annotation.ColorRes
import androidx.fragment.app.Fragment

/** A colour resource resolved against the fragment's context. */
fun Fragment.getColorCompat(@ColorRes id: Int): Int = requireContext().getColorCompat(id)

