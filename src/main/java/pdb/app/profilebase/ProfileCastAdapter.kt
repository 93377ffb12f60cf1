/*
 * Adapter showing a character profile paired with its cast profile, one ItemProfileCastBinding row
 * per pair. Binding loads both covers through the adapter's shared placeholderRequest and picks
 * i18n names while blurEnabled is on. For each side it shows either a blurred-type prompt with an
 * icon or the plain type text. User configs are fetched only when the pair reports a blurred
 * personality type. Analytics events record each blurred side that is bound, plus one view event
 * for the row.
 */
package pdb.app.profilebase

import android.view.View
import android.view.ViewGroup

import pdb.app.base.ui.BaseAdapter
import pdb.app.base.ui.BaseViewHolder
import pdb.app.common.UserContext
import pdb.app.network.UserConfigs
import pdb.app.profilebase.databinding.ItemProfileCastBinding
import pdb.app.repo.profile.ProfileCast

import unnamed.Analytics3
import unnamed.clipToRoundedOutlineDp
import unnamed.i18n
import unnamed.isLocalI18nEnabled
import unnamed.isTypeBlurred
import unnamed.orIfEmpty

class ProfileCastAdapter : BaseAdapter<ProfileCast>() {

    /**
     * The setter rebinds all rows only on a real change, because the bound names depend on this
     * flag.
     */
    var blurEnabled: Boolean = isLocalI18nEnabled()
        set(value) {
            if (field != value) {
                field = value
                notifyDataSetChanged()
            }
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<ProfileCast> {
        return ViewHolder(ItemProfileCastBinding.inflate(requireLayoutInflater(), parent, false), this)
    }

    class ViewHolder(
        val binding: ItemProfileCastBinding,
        private val castAdapter: ProfileCastAdapter
    ) : BaseViewHolder<ProfileCast>(binding.root, castAdapter) {
        init {
            binding.bg.clipToRoundedOutlineDp(16)
            // Clicks are registered on each of these child views rather than on the row root.
            binding.ivProfileCover.bindClick()
            binding.ivCastCover.bindClick()
            binding.tvProfileMbti.bindClick()
            binding.tvProfileName.bindClick()
            binding.tvCastName.bindClick()
            binding.tvCastMbti.bindClick()
            binding.ivMBTIIcon.bindClick()
            binding.ivCastMBTIIcon.bindClick()
        }

        override fun bindDataWithPayloads(data: ProfileCast, position: Int, payloads: List<Any>?) {
            castAdapter.placeholderRequest.load(data.characterProfile.coverUrl()).into(binding.ivProfileCover)
            castAdapter.placeholderRequest
                .load(data.castProfile?.coverUrl())
                .fallback(pdb.app.base.R.drawable.img_default_profile)
                .into(binding.ivCastCover)
            binding.tvProfileName.text = data.characterProfile.i18n?.i18n()?.takeIf { castAdapter.blurEnabled } ?: data.characterProfile.title()
            var reportPB = false
            // Configs are resolved only when isPersonalityTypeBlurred() returns true. A failure
            // reading UserContext yields null. In that case both blurred branches fall back to the
            // string resource and ic_profile_play.
            val userConfigs: UserConfigs? = data.takeIf { it.isPersonalityTypeBlurred() == true }?.run {
                runCatching { UserContext.instance().userConfigState.value }.getOrNull()
            }
            when {
                data.characterProfile.isTypeBlurred() -> {
                    binding.tvProfileMbti.text = userConfigs?.profilePersonalityTypeBlurredText ?: itemContext.getString(pdb.app.wording.R.string.profile_type_blur_reveal)
                    castAdapter.placeholderRequest.load(userConfigs?.profilePersonalityTypeBlurredImage?.picURL ?: R.drawable.ic_profile_play).into(binding.ivMBTIIcon)
                    binding.ivMBTIIcon.visibility = View.VISIBLE
                    binding.tvProfileMbti.textSize = 16F
                    Analytics3.track("blurProfileBind")
                    reportPB = true
                }
                else -> {
                    binding.tvProfileMbti.textSize = 20F
                    binding.ivMBTIIcon.visibility = View.GONE
                    // An empty type shows the XXXX placeholder.
                    binding.tvProfileMbti.text = data.characterProfile.mbti().orIfEmpty { "XXXX" }
                }
            }
            // The cast name becomes null when the pair has no cast profile.
            binding.tvCastName.text = data.castProfile?.let { it.i18n?.i18n()?.takeIf { castAdapter.blurEnabled } ?: it.title() }
            when {
                data.castProfile?.isTypeBlurred() == true -> {
                    binding.tvCastMbti.text = userConfigs?.profilePersonalityTypeBlurredText ?: itemContext.getString(pdb.app.wording.R.string.profile_type_blur_reveal)
                    binding.ivCastMBTIIcon.visibility = View.VISIBLE
                    castAdapter.placeholderRequest.load(userConfigs?.profilePersonalityTypeBlurredImage?.picURL ?: R.drawable.ic_profile_play).into(binding.ivCastMBTIIcon)
                    binding.tvCastMbti.textSize = 16F
                    Analytics3.track("blurProfileBind")
                    reportPB = true
                }
                else -> {
                    binding.tvCastMbti.textSize = 20F
                    binding.ivCastMBTIIcon.visibility = View.GONE
                    binding.tvCastMbti.text = data.castProfile?.mbti().orIfEmpty { "XXXX" }
                }
            }
            // blurProfileBind fires once per blurred side, so up to twice per row; blurProfileView
            // fires at most once per bind.
            if (reportPB) Analytics3.track("blurProfileView")
        }

    }
}
