package pdb.app.base.ui

import androidx.recyclerview.widget.RecyclerView

/**
 * An adapter of a single item (a header, footer or loading row) that can be shown or hidden.
 */
abstract class AbsOneItemAdapter<VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {

    /**
     * Where this adapter sits in its ConcatAdapter, when the owner gives it.
     */
    open val concatPosition: Int? = null

    private var visible = true

    fun isVisible(): Boolean = visible

    fun setVisible(value: Boolean) {
        if (visible == value) return
        visible = value
        if (value) notifyItemInserted(0) else notifyItemRemoved(0)
    }

    override fun getItemCount(): Int = if (visible) 1 else 0
}
