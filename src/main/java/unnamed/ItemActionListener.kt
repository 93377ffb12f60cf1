package unnamed

import android.view.View
import pdb.app.base.ui.BaseAdapter

/**
 * What an adapter's items report besides plain clicks (BaseAdapter.clickListener): long presses
 * and taps on child views. A listener overrides the events it handles.
 */
interface ItemActionListener : OnItemLongClickListener, OnItemChildClickListener {

    override fun onItemLongClick(adapter: BaseAdapter<*>, view: View, position: Int) {}

    override fun onItemChildClick(adapter: BaseAdapter<*>, view: View, position: Int) {}
}
