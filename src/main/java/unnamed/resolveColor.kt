package unnamed

import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

/**
 * The color of a color resource, for this fragment's theme.
 */
fun Fragment.resolveColor(@ColorRes id: Int): Int = ContextCompat.getColor(requireContext(), id)

@JvmName("resolveColorOf")
fun resolveColor(fragment: Fragment, @ColorRes id: Int): Int = fragment.resolveColor(id)
