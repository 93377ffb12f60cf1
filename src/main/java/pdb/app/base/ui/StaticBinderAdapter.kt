/*
 * A single-item adapter that inflates a fixed layout and runs binder once on each newly created
 * view, with the adapter as receiver.
 */
package pdb.app.base.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

class StaticBinderAdapter constructor(
    val layoutResId: Int,
    override val concatPosition: Int? = null,
    private val binder: StaticBinderAdapter.(View) -> Unit
) : AbsOneItemAdapter<StaticBinderAdapter.ViewHolder>() {
    class ViewHolder constructor(view: View) : RecyclerView.ViewHolder(view)

    /**
     * binder runs once per created holder, not on each bind, so its setup holds across rebinding.
     */
    override fun onCreateViewHolder(parent: android.view.ViewGroup, viewType: Int) = ViewHolder(
        LayoutInflater.from(parent.context).inflate(layoutResId, parent, false)
            .also { binder.invoke(this, it) }
    )

    /**
     * All setup happens in binder at creation, so binding does nothing.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

    }
}
