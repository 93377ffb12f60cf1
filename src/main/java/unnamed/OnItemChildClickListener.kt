package unnamed

import android.view.View
import pdb.app.base.ui.BaseAdapter

/**
 * Called when a clickable child view inside a list item is tapped.
 */
interface OnItemChildClickListener {
    fun onItemChildClick(adapter: BaseAdapter<*>, view: View, position: Int)
}
