package unnamed

import android.view.View
import pdb.app.base.ui.BaseAdapter

/**
 * Hears long presses on the items of an adapter.
 */
interface OnItemLongClickListener {
    fun onItemLongClick(adapter: BaseAdapter<*>, view: View, position: Int)
}
