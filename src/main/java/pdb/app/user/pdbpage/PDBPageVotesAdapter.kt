/*
 * Shows vote entries as rounded cards with a label group, a circular avatar, a username, a
 * formatted time and a content line built from MBTI and bio. Holders reuse the adapter's
 * placeholderRequest for images, and set clipping and clicks once in init.
 */
package pdb.app.user.pdbpage

import android.view.ViewGroup
import android.text.SpannedString
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.ui.BaseViewHolder
import pdb.app.base.wigets.PBDTextView
import pdb.app.user.databinding.ItemPdbPageVoteBinding
import unnamed.DateFormatter
import unnamed.VoteItem
import unnamed.appendMbtiIcon
import unnamed.clipToCircle
import unnamed.clipToRoundedOutlineDp

class PDBPageVotesAdapter : BaseAdapter<VoteItem>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<VoteItem> {
        return VoteViewHolder(
            binding = ItemPdbPageVoteBinding.inflate(requireLayoutInflater(), parent, false),
            adapter = this
        )
    }

    class VoteViewHolder(val binding: ItemPdbPageVoteBinding, private val adapter: PDBPageVotesAdapter) :
        BaseViewHolder<VoteItem>(binding.root, adapter) {
        init {
            binding.ivCover.clipToCircle()
            binding.root.clipToRoundedOutlineDp(16)
            bindClick(binding.root)
        }


        override fun bindDataWithPayloads(data: VoteItem, position: Int, payloads: List<Any>?) {
            // A null votes list is passed as an empty list, so the labels are updated on every
            // bind.
            binding.labels.updateLabels(data.votes.orEmpty())
            adapter.placeholderRequest.load(data.userCover).into(binding.ivCover)
            binding.tvUsername.text = data.username
            binding.tvTime.text = DateFormatter.format(itemContext, data.timestamp)
            val builder = PBDTextView.SafeSpannableStringBuilder {}
            builder.append(data.mbti.orEmpty())
            val bio = data.bio
            // The icon is added only when bio is non-null and mbti is non-empty. A null bio leaves
            // just the mbti text with no icon.
            if (bio != null) {
                if (!data.mbti.isNullOrEmpty()) {
                    builder.appendMbtiIcon(itemContext)
                }
                builder.append(bio)
            }
            binding.tvContent.text = SpannedString(builder)
        }
    }
}
