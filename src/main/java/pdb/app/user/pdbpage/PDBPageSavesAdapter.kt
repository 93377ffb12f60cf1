/*
 * Shows saved-page entries as rounded cards. Each card has a circular avatar, a username, a
 * formatted time and one content line built from an MBTI string and a bio. The adapter passes
 * itself to each holder so that the holder can load images through the adapter's
 * placeholderRequest. Clipping and click binding are set once per holder, and text and image are
 * refreshed on every bind.
 */
package pdb.app.user.pdbpage

import android.view.ViewGroup
import android.text.SpannedString
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.ui.BaseViewHolder
import pdb.app.base.wigets.PBDTextView
import pdb.app.user.databinding.ItemPdbPageSaveBinding
import unnamed.DateFormatter
import unnamed.PDBPageSaveItem
import unnamed.appendMbtiIcon
import unnamed.clipToCircle
import unnamed.clipToRoundedOutlineDp

class PDBPageSavesAdapter : BaseAdapter<PDBPageSaveItem>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<PDBPageSaveItem> {
        return VoteViewHolder(
            binding = ItemPdbPageSaveBinding.inflate(requireLayoutInflater(), parent, false),
            adapter = this
        )
    }

    class VoteViewHolder(val binding: ItemPdbPageSaveBinding, private val adapter: PDBPageSavesAdapter) :
        BaseViewHolder<PDBPageSaveItem>(binding.root, adapter) {
        init {
            binding.ivCover.clipToCircle()
            binding.root.clipToRoundedOutlineDp(16)
            bindClick(binding.root)
        }

        override fun bindDataWithPayloads(data: PDBPageSaveItem, position: Int, payloads: List<Any>?) {
            adapter.placeholderRequest.load(data.userCover).into(binding.ivCover)
            binding.tvUsername.text = data.username
            binding.tvTime.text = DateFormatter.format(itemContext, data.timestamp)

            val builder = PBDTextView.SafeSpannableStringBuilder {}
            builder.append(data.mbti.orEmpty())
            val bio = data.bio
            if (bio != null) {
                // The icon only separates the two parts. With mbti "INTJ" and bio "hi" the text is
                // INTJ, then the icon, then hi. With no mbti it is just "hi".
                if (!data.mbti.isNullOrEmpty()) {
                    builder.appendMbtiIcon(itemContext)
                }
                builder.append(bio)
            }
            binding.tvContent.text = SpannedString(builder)
        }
    }
}
