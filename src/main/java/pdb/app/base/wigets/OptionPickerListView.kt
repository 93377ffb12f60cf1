/*
 * A two-column grid of option items, each showing either its own name in gray or, once sub-options
 * are picked, the picked names in green. setOptions keeps the list and passes it to the adapter;
 * taps on an item reach the view through the adapter's callback and are forwarded to onOptionClick
 * with the option and its position. notifyOptionClick runs the same handler for a given position,
 * and refreshItem redraws one item after its picked state changes.
 */
package pdb.app.base.wigets

import android.content.Context
import android.content.res.ColorStateList
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import pdb.app.base.R
import pdb.app.base.databinding.ItemOptionDropdownWithArrowBinding
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.ui.BaseViewHolder
import unnamed.OnItemClickListener
import unnamed.getColorCompat

class OptionPickerListView: RecyclerView, OnItemClickListener {

    private var options: List<Option>? = null

    private var optionClickListener: ((Option, i: Int) -> Unit)? = null

    var onOptionClick: ((option: Option, i: Int) -> Unit)?
        get() = optionClickListener
        set(value) {
            optionClickListener = value
        }

    private val adapter = OptionAdapter()

    /**
     * Returns an empty list until setOptions has been called.
     */
    fun getOptions() = options ?: emptyList()

    fun notifyOptionClick(i: Int) {
        // Positions outside the adapter's items, such as -1, are ignored instead of being passed
        // to getItem.
        if (i >= 0 && i < adapter.itemCount) {
            optionClickListener?.invoke(adapter.getItem(i), i)
        }
    }

    /**
     * An option can hold picked sub-options; bindOption shows those in place of the option's own
     * name.
     */
    interface Option: Parcelable {
        fun id(): String
        fun name(): String
        fun system(): String
        fun subOptions(): List<Option>?

        fun addPickedOption(option: Option)
        fun pickedOption(): List<Option>?
        fun clearPicked()
    }

    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = -1
    ) : super(context, attrs, defStyleAttr) {
        layoutManager = GridLayoutManager(context, 2)
        setAdapter(adapter)
        // The view itself receives item clicks, and onItemClick hands them to the option handler.
        adapter.callback = this@OptionPickerListView
    }

    fun setOptions(options: List<Option>) {
        this.options = options
        adapter.replaceAll(options)
    }

    fun refreshItem(position: Int) {
        adapter.notifyItemChanged(position)
    }

    override fun onItemClick(adapter: BaseAdapter<*>, view: View, position: Int) {
        // this.adapter is the view's own adapter, not the parameter of the same name.
        optionClickListener?.invoke(this.adapter.getItem(position), position)
    }

    class OptionViewHolder(
        private val binding: ItemOptionDropdownWithArrowBinding,
        private val adapter: OptionAdapter
    ) : BaseViewHolder<Option>(binding.root, adapter) {

        init {
            bindClick(binding.root)
        }

        override fun bindData(data: Option, position: Int) {
            bindOption(data as Option, position)
        }

        fun bindOption(data: Option, i: Int) {
            val pickedOptions = data.pickedOption()

            val color: Int

            // For example, an option with picked sub-options named A and B shows "A B" in green;
            // with none picked, or a null list, it shows its own name in gray.
            if (pickedOptions.isNullOrEmpty()) {
                binding.tvName.text = data.name()
                color = itemContext.getColorCompat(R.color.gray_04)
            } else {
                binding.tvName.text = data.pickedOption()?.joinToString(separator = " ") { it.name() }
                color = itemContext.getColorCompat(R.color.pbdgreen_04)
            }

            // The chosen color tints the text, the arrow and the item background together.
            binding.tvName.setTextColor(color)
            binding.ivArrow.imageTintList = ColorStateList.valueOf(color)
            binding.root.backgroundTintList = ColorStateList.valueOf(color)
        }

    }

    class OptionAdapter : BaseAdapter<Option>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<Option> {
            return OptionViewHolder(ItemOptionDropdownWithArrowBinding.inflate(requireLayoutInflater(), parent, false), this)
        }

    }

}
