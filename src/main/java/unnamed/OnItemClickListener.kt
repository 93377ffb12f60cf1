/*
 * Hears taps on an adapter's items, with view and position.
 */
package unnamed

import android.view.View
import pdb.app.base.ui.BaseAdapter

interface OnItemClickListener {
    fun onItemClick(adapter: BaseAdapter<*>, view: View, position: Int)
}
