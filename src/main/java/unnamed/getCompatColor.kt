package unnamed

import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.fragment.app.Fragment

/** The colour [id] in this fragment's theme; see [getColorCompat]. */
@ColorInt
fun Fragment.getCompatColor(@ColorRes id: Int): Int = requireContext().getColorCompat(id)

/** The colour [id] in this context's theme; see [getColorCompat]. */
@ColorInt
fun android.content.Context.getCompatColor(@ColorRes id: Int): Int = getColorCompat(id)
