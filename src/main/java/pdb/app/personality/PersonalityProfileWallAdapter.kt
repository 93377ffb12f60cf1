/*
 * Feeds a results wall that mixes profile items with ad items, choosing each row's layout from the
 * adsEnabled flag. When the flag is true, profiles appear as list rows and ads get a styled native
 * banner. When it is false, profiles appear as cards and ads get a bare native holder. Changing
 * the flag or the localization setting rebinds the whole list. ProfileWallHolder fills a list row
 * with the cover, title, type labels and description, and opens the profile on click.
 */
package pdb.app.personality

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.view.isVisible
import pdb.app.ads.NativeBannerADHolder
import pdb.app.base.router.Router
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.ui.BaseViewHolder
import pdb.app.personality.databinding.ItemPersonalityProfileBinding
import pdb.app.profilebase.ProfileCPViewHolder
import pdb.app.profilebase.profile.ProfileCardView
import pdb.app.repo.profile.Profile
import pdb.app.repo.profile.ProfileItem
import unnamed.AdItem
import unnamed.LocalizedAdapter
import unnamed.ResultItem
import unnamed.clipToCircle
import unnamed.clipToRoundedOutlineDp
import unnamed.dp
import unnamed.getColorCompat
import unnamed.getTranslation
import unnamed.isLocalI18nEnabled
import unnamed.toDp
import unnamed.withAlpha

class PersonalityProfileWallAdapter : BaseAdapter<ResultItem>(), LocalizedAdapter {
    /**
     * The types are Int.MAX_VALUE - 2, - 3 and - 4, so together with the list ad's Int.MAX_VALUE -
     * 1 all four view types are distinct.
     */
    private val profileViewType = Int.MAX_VALUE - 2
    private val profileCardViewType = profileViewType - 1
    private val adBannerViewType = profileCardViewType - 1

    /**
     * Besides ads, this flag also picks list rows (true) or profile cards (false) for non-ad
     * items.
     */
    private var adsEnabled: Boolean = true
    /**
     * Starts from the global setting and is changed afterwards only through setLocalized.
     */
    private var localized: Boolean = isLocalI18nEnabled()

    override fun isLocalized(): Boolean = localized

    /**
     * For example, an AdItem with adsEnabled false gets Int.MAX_VALUE - 4, and onCreateViewHolder
     * builds the bare ad holder for it.
     */
    override fun getItemViewType(position: Int): Int {
        // Ads use Int.MAX_VALUE - 1 in list mode and adBannerViewType in card mode
        return if(getItem(position) is AdItem) {
            if (adsEnabled) Int.MAX_VALUE - 1 else adBannerViewType
        } else {
            if (adsEnabled) profileViewType else profileCardViewType
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseViewHolder<ResultItem> {
        // List-mode ad: the start and end margins are 12 converted through toDp on the context,
        // and the top and bottom margins are 10 dp. The ad view is tinted with the content
        // background at 75% alpha and clipped to 16 dp rounded corners.
        return if(viewType == Int.MAX_VALUE - 1) {
            NativeBannerADHolder(
                container = FrameLayout(getContext2()),
                adapter2 = this,
                height = ViewGroup.LayoutParams.WRAP_CONTENT,
                marginStart = 12.toDp(getContext2()), marginEnd = 12.toDp(getContext2()),
                marginTop = 10.dp,
                marginBottom = 10.dp,
            ) {
                it.findViewById<View>(pdb.app.ads.R.id.profileAdView).apply {
                    setBackgroundColor(context.getColorCompat(pdb.app.base.R.color.content_bg).withAlpha(.75f))
                    clipToRoundedOutlineDp(16)
                }
            }
        } else if(viewType == adBannerViewType) {
            // Card-mode ad: the ad view's background and outline clipping are removed, so it has
            // no card styling.
            NativeBannerADHolder(
                FrameLayout(getContext2()),
                this,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                1,
                1,
            ) {
                it.findViewById<View>(pdb.app.ads.R.id.profileAdView).apply {
                    background = null
                    clipToOutline = false
                }
            }
        } else if(viewType == profileCardViewType) {
            ProfileCPViewHolder(
                view = ProfileCardView(getContext2()),
                baseAdapter = this,
            )
        } else {
            // Every remaining type, in practice profileViewType, inflates the list row.
            ProfileWallHolder(
                ItemPersonalityProfileBinding.inflate(requireLayoutInflater(), parent, false),
                this
            )
        }
    }

    /**
     * Every row's view type depends on this flag, so a real change forces a full rebind.
     */
    fun setAdsEnabled(value: Boolean) {
        val needRefresh = adsEnabled != value
        adsEnabled = value
        if(needRefresh) {
            notifyDataSetChanged()
        }
    }

    override fun setLocalized(value: Boolean) {
        if(localized != value) {
            localized = value
            notifyDataSetChanged()
        }
    }

    class ProfileWallHolder(
        val binding: ItemPersonalityProfileBinding,
        val adapter: PersonalityProfileWallAdapter
    ) : BaseViewHolder<ResultItem>(binding.root, adapter) {

        init {
            // The cover is clipped to a circle once per holder, matching the circular placeholder
            // used while it loads.
            binding.ivCover.clipToCircle()
            bindClick(binding.root)
        }

        override fun onItemClick(view: View, position: Int) {
            // Only profile rows use this holder, so the item is cast to ProfileItem to get the id
            // to route to.
            Router.toProfile((adapter.getItem(position) as ProfileItem).id())
        }

        override fun bindDataWithPayloads(
            data: ResultItem,
            position: Int,
            payloads: List<Any>?
        ) {
            val item = data as ProfileItem
            adapter.placeholderRequest
                .placeholder(pdb.app.base.R.drawable.bg_placeholder_circle)
                .load(item.coverUrl())
                .into(binding.ivCover)
            // The translation is used only when the item is a Profile, its i18n translation is
            // non-null, and the adapter is localized. In any other case the title falls back to
            // title().
            binding.tvTitle.text = (data as? Profile)?.i18n?.getTranslation()?.takeIf {
                adapter.isLocalized()
            } ?: item.title()
            if(item.allowVoting()) {
                binding.layoutType.isVisible = true
                binding.tvMbti.text = item.mbtiDisplay()
                binding.tvXwx.text = item.xwxDisplay()
            } else {
                // The layout is hidden explicitly because a recycled holder may still show type
                // labels from an earlier voting item.
                binding.layoutType.isVisible = false
            }
            binding.tvDesc.text = item.desc(itemContext)
        }
    }
}
