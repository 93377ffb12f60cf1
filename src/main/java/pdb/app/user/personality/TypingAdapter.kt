/*
 * Binds user profiles into rows that show cover and category icons, a name, a subcategory, a
 * typing time and two label groups. Each holder shares the adapter's placeholderRequest for image
 * loading. The outline clipping and the click target on the background card are set once in init.
 */
package pdb.app.user.personality

import android.view.ViewGroup
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.ui.BaseViewHolder
import pdb.app.repo.profile.Profile
import pdb.app.user.databinding.ItemUserTypingBinding
import unnamed.DateFormatter
import unnamed.clipToRoundedOutlineDp

class TypingAdapter : BaseAdapter<Profile>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<Profile> {
        return ViewHolder(
            ItemUserTypingBinding.inflate(requireLayoutInflater(), parent, false),
            this
        )
    }

    class ViewHolder(private val binding: ItemUserTypingBinding, private val adapter: TypingAdapter) :
        BaseViewHolder<Profile>(binding.root, adapter) {
        init {
            binding.bgProfile.clipToRoundedOutlineDp(4)
            binding.ivProfileCover.clipToRoundedOutlineDp(-1)
            bindClick(binding.bgProfile)
        }

        override fun bindData(data: Profile, position: Int) {
            adapter.placeholderRequest.load(data.image?.picURL).into(binding.ivProfileCover)
            adapter.placeholderRequest.load(data.catIcon?.picURL).into(binding.ivCatIcon)
            binding.tvName.text = data.name
            binding.tvSubcategory.text = data.subcategory
            // A missing typing timestamp shows the current time.
            binding.tvTypingTime.text = DateFormatter.formatTime(
                data.userTypingTimestamp?.toLong() ?: System.currentTimeMillis()
            )
            // Null label lists become empty lists, so both flows are updated on every bind.
            binding.flowConsensus.updateLabels(
                data.consensusLabels.orEmpty()
            )
            binding.flowTyping.updateLabels(
                data.typingLabels.orEmpty()
            )
        }
    }
}
