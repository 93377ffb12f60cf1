/*
 * Shows education levels from getEducationLevels as a bottom sheet list and marks the one whose id
 * matches the "id" argument. Tapping a row hands that level to the callback given through
 * setOnLevelSelected and then dismisses the sheet. The callback is held only in a field and is
 * cleared in onDestroyView, so after the sheet is recreated a tap is delivered only if the
 * callback is set again.
 */
package pdb.app.user.setting.education

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.ui.BaseBottomSheetDialogFragment
import pdb.app.base.ui.BaseViewHolder
import pdb.app.fundation.databinding.ItemLanguageBinding
import pdb.app.network.EducationLevel
import pdb.app.user.databinding.SheetDegreeLevelBinding
import unnamed.OnItemClickListener
import unnamed.clipToRoundedOutlineDp
import unnamed.getEducationLevels

class DegreeLevelSheet : BaseBottomSheetDialogFragment(), OnItemClickListener {

    private var binding: SheetDegreeLevelBinding? = null
    private var onLevelSelected: ((EducationLevel) -> Unit)? = null

    fun setOnLevelSelected(callback: (EducationLevel) -> Unit) {
        onLevelSelected = callback
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = SheetDegreeLevelBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        onLevelSelected = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = this.binding!!
        binding.rv.layoutManager = LinearLayoutManager(requireContext())
        val adapter = LevelAdapter()
        binding.rv.adapter = adapter
        
        val levels = getEducationLevels()
        adapter.replaceAll(levels)
        
        // requireArguments throws when the sheet was created without arguments. A missing "id"
        // gives null, which matches only a level whose id is null.
        val selectedId = requireArguments().getString("id")
        // indexOfFirst gives -1 when nothing matches, mapped to null so no row is checked; with
        // levels A, B, C and B's id, index 1 is marked.
        val selectedIndex = levels.indexOfFirst { it.id == selectedId }.let { if (it >= 0) it else null }
        if (selectedIndex != null) {
            adapter.addSelected(selectedIndex)
        }
        
        adapter.callback = this
    }

    override fun onItemClick(adapter: BaseAdapter<*>, view: View, position: Int) {
        val level = (adapter as LevelAdapter).getItem(position)
        // Without a callback the tap only closes the sheet; the state-loss variant lets the
        // dismissal run even after the host has saved its state.
        onLevelSelected?.invoke(level)
        dismissAllowingStateLoss()
    }

    class LevelAdapter : BaseAdapter<EducationLevel>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<EducationLevel> {
            val binding = ItemLanguageBinding.inflate(requireLayoutInflater(), parent, false)
            return ViewHolder(binding, this)
        }

        class ViewHolder(
            private val binding: ItemLanguageBinding,
            private val adapter: LevelAdapter
        ) : BaseViewHolder<EducationLevel>(
            binding.root,
            adapter
        ) {
            init {
                binding.root.clipToRoundedOutlineDp(8)
                bindClick(binding.root)
            }

            override fun bindDataWithPayloads(data: EducationLevel, position: Int, payloads: List<Any>?) {
                // Selection comes from the adapter by position, so the check mark follows the
                // adapter's selected set rather than the data item.
                val selected = adapter.isSelected(position)
                binding.ivChecked.visibility = if (selected) View.VISIBLE else View.GONE
                // Partial (payload) updates only refresh the checked state
                if (payloads.isNullOrEmpty()) {
                    binding.tvName.text = data.level
                }
            }
        }
    }
}
