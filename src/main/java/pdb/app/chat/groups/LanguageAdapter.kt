/*
 * Lists languages in a RecyclerView. Each row shows the language name and a check mark when the
 * adapter reports that position as selected. Each row passes its clicks to the adapter through
 * bindClick.
 */
package pdb.app.chat.groups

import android.view.View
import android.view.ViewGroup
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.ui.BaseViewHolder
import pdb.app.chat.databinding.ItemGroupLanguageBinding
import pdb.app.network.Language

class LanguageAdapter : BaseAdapter<Language>() {

    /**
     * Holds the adapter so it can ask which positions are selected when binding.
     */
    class ViewHolder(val binding: ItemGroupLanguageBinding, val languageAdapter: LanguageAdapter) :
        BaseViewHolder<Language>(binding.root, languageAdapter) {

        init {
            bindClick(binding.root)
        }

        override fun bindDataWithPayloads(data: Language, position: Int, payloads: List<Any>?) {
            super.bindDataWithPayloads(data, position, payloads)
            // Runs on every bind, including payload-only ones, so a change in selection can
            // refresh just the check mark.
            binding.ivChecked.visibility = if (languageAdapter.isSelected(position)) View.VISIBLE else View.GONE
            // The name is set only on a full bind, when payloads are null or empty.
            if (payloads.isNullOrEmpty()) {
                binding.tvLanguage.text = data.name
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<Language> {
        val binding =
            ItemGroupLanguageBinding.inflate(requireLayoutInflater(), parent, false)
        return ViewHolder(binding, this)
    }
}
