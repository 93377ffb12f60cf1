package pdb.app.base.ui

import android.view.View
import android.view.ViewGroup

/**
 * Sets the view's width and height (px, or MATCH_PARENT / WRAP_CONTENT).
 */
fun View.setSize(width: Int, height: Int) {
    val params = layoutParams
    if (params == null) {
        layoutParams = ViewGroup.LayoutParams(width, height)
    } else {
        params.width = width
        params.height = height
        layoutParams = params
    }
}
