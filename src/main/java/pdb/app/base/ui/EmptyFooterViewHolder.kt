/*
 * A blank footer holder: a plain View 1 pixel wide and DensityUtils.dpToPx(120, c) tall, with
 * nothing to bind.
 */
package pdb.app.base.ui

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import unnamed.DensityUtils

class EmptyFooterViewHolder<T>(c: Context, adapter: BaseAdapter<*>) : BaseViewHolder<T>(View(c), adapter) {
    init {
        itemView.layoutParams =
            RecyclerView.LayoutParams(1, DensityUtils.dpToPx(120, c))
    }

    override fun bindData(data: T, position: Int) {}
}
