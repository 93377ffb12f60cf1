/*
 * Shows a list of Option items as fixed-height rows, each with a green check icon that marks the
 * selected row. Each holder gets the adapter so that a click can change the selection and then
 * report the option and its position to onOptionCheck. Binding reads the selection back from the
 * adapter to show or hide the icon, so a row's icon follows the adapter's selection state.
 */
package pdb.app.user.irl.preference

import android.content.res.ColorStateList
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import pdb.app.base.R
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.ui.BaseViewHolder
import pdb.app.base.ui.PDBImageView
import pdb.app.base.wigets.ActionCell
import pdb.app.repo.irl.Option
import unnamed.dp
import unnamed.getColorCompat

class OptionsAdapter(
    val onOptionCheck: (Option, Int) -> Unit,
) : BaseAdapter<Option>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<Option> {
        val actionCell = ActionCell(parent.context).apply {
            setArrowVisible(false)
            addChildView(PDBImageView(context).apply {
                setImageResource(R.drawable.ic_chekced)
                imageTintList = ColorStateList.valueOf(context.getColorCompat(R.color.pbdgreen_04))
            }, 24.dp, 24.dp)
        }
        return ViewHolder(actionCell, this)
    }

    /**
     * The option id is the row key, so options with the same id get the same key.
     */
    override fun keyOf(position: Int): String {
        return getItem(position).id
    }

    class ViewHolder(
        val actionCell: ActionCell,
        private val adapter: OptionsAdapter,
    ) : BaseViewHolder<Option>(actionCell, adapter) {

        init {
            actionCell.layoutParams = RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 48.dp
            )
            actionCell.setOnClickListener {
                // A click on a holder with no usable position is ignored.
                val position = safePosition ?: return@setOnClickListener
                // The selection changes before the callback runs, so the callback sees the new
                // state.
                adapter.toggleSingleSelect(position)
                adapter.onOptionCheck(adapter.getItem(position), position)
            }
        }

        override fun bindDataWithPayloads(data: Option, position: Int, payloads: List<Any>?) {
            actionCell.setActionText(data.display)
            // The cast expects the cell's custom view to be the PDBImageView added in
            // onCreateViewHolder; any other view type there throws ClassCastException.
            val iconView = actionCell.customView as PDBImageView
            iconView.isVisible = adapter.isSelected(position)
        }
    }
}
