/*
 * A single-item adapter that shows one view supplied from outside. Each holder sets that view's
 * layout params to full width and wrapped height.
 */
package pdb.app.base.ui

import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT

import androidx.recyclerview.widget.RecyclerView

class StaticViewAdapter constructor() : AbsOneItemAdapter<StaticViewAdapter.ViewHolder>() {
    inner class ViewHolder constructor(view: View) : RecyclerView.ViewHolder(view) {
        init {
            view.layoutParams = RecyclerView.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
        }
    }

    /**
     * The same view instance is returned for every created holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(view)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

    }

    /**
     * It must be set before the first onCreateViewHolder call, or that call throws
     * UninitializedPropertyAccessException.
     */
    lateinit var view: View
}
