/*
 * Supplies exactly one blank View item sized width by height. Both values go straight into
 * RecyclerView.LayoutParams as pixels or LayoutParams constants, and binding does nothing.
 */
package pdb.app.base.ui

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

class EmptySpaceAdapter(
    val width: Int = 1,
    val height: Int,
) : RecyclerView.Adapter<EmptySpaceAdapter.ViewHolder>() {
    override fun getItemCount() = 1

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        init {
            view.layoutParams = RecyclerView.LayoutParams(width, height)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(View(parent.context))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = Unit
}
