/*
 * Binds each BannerItem to an inflated card with an image, a title and a content line, and loads
 * the image through the adapter's shared placeholderRequest. A tap anywhere on the card root goes
 * to onItemClick, which looks the item up by position and passes its link to Router.
 */
package pdb.app.personality

import android.view.View
import android.view.ViewGroup
import pdb.app.base.router.Router
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.ui.BaseViewHolder
import pdb.app.personality.databinding.ItemPlanetBannerCardBinding
import unnamed.BannerItem
import unnamed.clipToRoundedOutlineDp
import unnamed.setTextAndVisibility

/**
 * Shows BannerItem cards; tapping a card routes to that banner's link.
 */
class PlanetBannerCardAdapter : BaseAdapter<BannerItem>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<BannerItem> = CardHolder(
        binding = ItemPlanetBannerCardBinding.inflate(requireLayoutInflater(), parent, false),
        adapter = this,
    )

    class CardHolder(
        private val binding: ItemPlanetBannerCardBinding,
        private val adapter: PlanetBannerCardAdapter,
    ) : BaseViewHolder<BannerItem>(binding.root, adapter) {
        init {
            binding.ivCardImg.clipToRoundedOutlineDp(6)

            // Clicks are wired once per holder, so the tapped item is read from the adapter by
            // position at click time rather than captured at bind time.
            bindClick(binding.root)
        }

        override fun onItemClick(view: View, position: Int) {
            Router.tryRoute(adapter.getItem(position).link, true)
        }

        override fun bindDataWithPayloads(data: BannerItem, position: Int, payloads: List<Any>?) {
            adapter.placeholderRequest.load(data.iconUrl).into(binding.ivCardImg)
            binding.tvCardTitle.setTextAndVisibility(data.title)
            binding.tvCardContent.setTextAndVisibility(data.content)
        }

    }
}
