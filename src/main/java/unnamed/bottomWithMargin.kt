package unnamed

import android.view.View
import android.view.ViewGroup

/** Where the space this view takes ends: its bottom edge plus its bottom margin. */
fun View.bottomWithMargin(): Int = bottom + ((layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0)
