package unnamed

import android.view.View
import android.view.ViewGroup

/** Sets the view's layout width and/or height in pixels; a null value leaves that side as it is. */
fun View.setDimensions(width: Int? = null, height: Int? = null) {
    val params = layoutParams ?: ViewGroup.LayoutParams(
        width ?: ViewGroup.LayoutParams.WRAP_CONTENT,
        height ?: ViewGroup.LayoutParams.WRAP_CONTENT,
    )
    if (width != null) params.width = width
    if (height != null) params.height = height
    layoutParams = params
}
