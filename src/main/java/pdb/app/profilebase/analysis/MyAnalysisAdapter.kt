/*
 * Lists the user's posted analyses. Each row shows the content, its formatted creation time and
 * its character count, and has an edit icon whose click is registered when the holder is created.
 * updateAnalysis lets a screen push edited content into the matching row without reloading the
 * list.
 */
package pdb.app.profilebase.analysis

import android.view.ViewGroup
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.ui.BaseViewHolder
import pdb.app.profilebase.databinding.ItemMyPostedAnalysisBinding
import pdb.app.repo.analysis.AnalysisDetailData
import pdb.app.wording.R
import unnamed.CommentEditData
import unnamed.DateFormatter
import unnamed.AnalysisItem
import unnamed.formatCount

internal class MyAnalysisAdapter : BaseAdapter<AnalysisItem>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<AnalysisItem> {
        val binding = ItemMyPostedAnalysisBinding.inflate(requireLayoutInflater(), parent, false)
        return ViewHolder(binding, this)
    }

    /**
     * Looks only at currently visible positions and stops at the first matching id. If the edited
     * item is off screen, nothing changes here.
     */
    fun updateAnalysis(analysis: AnalysisDetailData) {
        getVisibleRange().forEachIndexed { _, index ->
            val item = getItemAt(index)
            if (item?.id() == analysis.id()) {
                item.editContent(CommentEditData(analysis.content, analysis.functionList()))
                notifyItemChanged(index)
                return
            }
        }
    }

    class ViewHolder(val binding: ItemMyPostedAnalysisBinding, adapter: MyAnalysisAdapter)
        : BaseViewHolder<AnalysisItem>(binding.root, adapter) {
        val parentAdapter = adapter

        /**
         * Registered once per holder rather than in bind, so recycled rows do not add it again.
         */
        init {
            binding.ivEdit.bindClick()
        }

        override fun bind(data: AnalysisItem, position: Int) {
            binding.tvContent.text = data.content()
            // The date and the count fill placeholders in the string resources, so the wording
            // comes from resources.
            binding.tvCreatedAt.text = itemContext.getString(R.string.created_at_x, DateFormatter.format(data.timestamp()))
            binding.tvCharacters.text = itemContext.getString(R.string.characters_x, data.characterCount().formatCount())
        }
    }
}
