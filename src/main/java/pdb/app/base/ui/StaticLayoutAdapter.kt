/*
 * A single-item adapter that inflates a fixed layout and passes each new view to a plain binder
 * callback once, at creation. The callback gets no adapter receiver.
 */
package pdb.app.base.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

class StaticLayoutAdapter
constructor(
    val layoutResId: Int,
    override val concatPosition: Int? = null,
    private val binder: (View) -> Unit
) : AbsOneItemAdapter<StaticLayoutAdapter.ViewHolder>() {
    class ViewHolder constructor(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
        LayoutInflater.from(parent.context).inflate(layoutResId, parent, false)
            .also { binder.invoke(it) }
    )

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

    }
}
