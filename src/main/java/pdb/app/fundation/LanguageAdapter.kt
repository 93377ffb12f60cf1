/*
 * Binds pdb.app.network.Language items into ItemLanguageBinding rows, showing each name and a
 * check mark on selected positions. Row clicks are wired through the base adapter's bindClick when
 * each holder is created.
 */
package pdb.app.fundation

import android.view.ViewGroup
import androidx.core.view.isGone
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.ui.BaseViewHolder
import pdb.app.fundation.databinding.ItemLanguageBinding
import pdb.app.network.Language

class LanguageAdapter : BaseAdapter<Language>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<Language> {
        return ViewHolder(ItemLanguageBinding.inflate(requireLayoutInflater(), parent, false), this)
    }

    class ViewHolder(val binding: ItemLanguageBinding, private val languageAdapter: LanguageAdapter) :
        BaseViewHolder<Language>(binding.root, languageAdapter) {

        init {
            bindClick(binding.root)
        }

        override fun bindDataWithPayloads(data: Language, i: Int, list: List<Any>?) {
            super.bindDataWithPayloads(data, i, list)
            // The check mark is refreshed on every bind, including payload-only rebinds.
            binding.ivChecked.isGone = !languageAdapter.isSelected(i)
            // A non-empty payload list means only the selection changed, so the name text is left
            // as is.
            if (!list.isNullOrEmpty()) return
            binding.tvName.text = data.name
        }
    }
}
