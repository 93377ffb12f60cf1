/*
 * Binds ProfileCardItem entries to three kinds of fixed-size cards: image cards, add cards and
 * premium cards. getItemViewType picks a view type from the item's runtime class.
 * onCreateViewHolder inflates the matching binding. Each holder casts the item back to its
 * concrete type when binding. The image holder shares the adapter's lazily built Glide placeholder
 * request, and every holder sizes its card from the screen width in init.
 */
package pdb.app.user.irl

import android.graphics.drawable.Drawable
import android.view.ViewGroup
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import pdb.app.base.R
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.ui.BaseViewHolder
import pdb.app.user.databinding.ItemAddProfileCardBinding
import pdb.app.user.databinding.ItemImageProfileCardBinding
import pdb.app.user.databinding.ItemPremiumProfileCardBinding
import pdb.app.wording.R.string
import unnamed.AddProfileItem
import unnamed.CacheType
import unnamed.DpConverter
import unnamed.GlideHolder
import unnamed.ImageProfileItem
import com.bumptech.glide.RequestBuilder
import unnamed.AppUtils
import unnamed.LoadState
import unnamed.PremiumProfileItem
import unnamed.ProfileCardItem
import unnamed.applyGlideBlur
import unnamed.clipToCircle
import unnamed.clipToRoundedOutlineDp
import unnamed.cacheType

internal class UserProfileCardAdapter : BaseAdapter<ProfileCardItem>() {

    companion object {
        private const val VIEW_TYPE_IMAGE = 0
        private const val VIEW_TYPE_ADD = 1
        private const val VIEW_TYPE_PREMIUM = 2
    }

    /**
     * Any item that is neither ImageProfileItem nor AddProfileItem falls through to the premium
     * type, so it must be a PremiumProfileItem for PremiumHolder's cast to hold.
     */
    override fun getItemViewType(position: Int): Int {
        return when (val item = getItem(position)) {
            is ImageProfileItem -> VIEW_TYPE_IMAGE
            is AddProfileItem -> VIEW_TYPE_ADD
            else -> VIEW_TYPE_PREMIUM
        }
    }

    /**
     * Deferred to first access, so getContext2() is not called while the adapter is being
     * constructed. After that, every read returns the same builder.
     */
    private val placeholderLazy = lazy {
        GlideHolder.with(getContext2()).asDrawable().cacheType(CacheType.Story)
            .placeholder(R.color.common_placeholder_color)
    }

    override val placeholderRequest: RequestBuilder<Drawable>
        get() = placeholderLazy.value

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseViewHolder<ProfileCardItem> {
        // viewType comes from getItemViewType, and any value other than image or add gets a
        // PremiumHolder.
        return when (viewType) {
            VIEW_TYPE_IMAGE -> {
                ImageProfileHolder(
                    ItemImageProfileCardBinding.inflate(requireLayoutInflater(), parent, false),
                    this
                )
            }

            VIEW_TYPE_ADD -> {
                AddProfileHolder(
                    ItemAddProfileCardBinding.inflate(requireLayoutInflater(), parent, false),
                    this
                )
            }

            else -> {
                PremiumHolder(
                    ItemPremiumProfileCardBinding.inflate(requireLayoutInflater(), parent, false),
                    this
                )
            }
        }
    }

    class ImageProfileHolder(
        val binding: ItemImageProfileCardBinding,
        val adapter: UserProfileCardAdapter
    ) : BaseViewHolder<ProfileCardItem>(binding.root, adapter) {

        init {
            bindClick(binding.root)
            // f shows the loading or retry text set during binding, and it gets its own click
            // binding apart from the card root.
            bindClick(binding.f)
            bindLongClick(binding.root)
            bindClick(binding.b)
            binding.f.clipToCircle()
            binding.root.clipToRoundedOutlineDp(12)
            // Card size scales with the screen width (109 x 196 on a 375 wide layout)
            binding.root.layoutParams = RecyclerView.LayoutParams(
                AppUtils.getScreenWidth() * 109 / 375,
                AppUtils.getScreenWidth() * 196 / 375
            ).apply {
                // Integer math truncates. A 1080 px wide screen gives cards of 1080*109/375 = 313
                // by 1080*196/375 = 564 px, followed by an 8 dp end margin.
                marginEnd = DpConverter.dpToPx(8)
            }
        }

        override fun bindDataWithPayloads(
            data: ProfileCardItem,
            position: Int,
            payloads: List<Any>?
        ) {
            // The cast holds because only ImageProfileItem maps to VIEW_TYPE_IMAGE.
            data as ImageProfileItem
            // Blurred images use a new Glide request with blur applied to c. Unblurred ones go
            // through the shared placeholder request with a gray_06 placeholder.
            if (data.isBlurred) {
                GlideHolder.with(itemContext).load(data.imageUrl)
                    .applyGlideBlur(binding.c, 10, true)
                    .into(binding.c)
            } else {
                adapter.placeholderRequest
                    .placeholder(R.color.gray_06)
                    .load(data.imageUrl)
                    .into(binding.c)
            }

            binding.d.isVisible = data.showLabel
            // The foreground is set both ways on every bind because recycled holders keep the
            // previous item's alpha.
            binding.root.foreground.alpha = if (data.showLabel) 255 else 0
            binding.b.isVisible = data.hasMusic

            // LOADING and ERROR dim the image to 30% and show f as a status overlay. Any other
            // state hides f and restores full opacity.
            when (data.photo.localState) {
                LoadState.LOADING -> {
                    binding.c.alpha = 0.3f
                    binding.f.text = itemContext.getString(string.loading)
                    binding.f.isVisible = true
                    // Cleared so the loading text does not keep the green background left by a
                    // recycled ERROR bind.
                    binding.f.background = null
                }

                LoadState.ERROR -> {
                    binding.c.alpha = 0.3f
                    binding.f.text = itemContext.getString(string.retry)
                    binding.f.isVisible = true
                    binding.f.setBackgroundResource(R.color.pbdgreen_04)
                }

                else -> {
                    binding.f.isVisible = false
                    binding.c.alpha = 1.0f
                }
            }

            // e is shown exactly when the blurred branch above was taken.
            binding.e.isVisible = data.isBlurred
        }
    }

    class PremiumHolder(
        val binding: ItemPremiumProfileCardBinding,
        val adapter: UserProfileCardAdapter
    ) : BaseViewHolder<ProfileCardItem>(binding.root, adapter) {

        init {
            bindClick(binding.root)
            binding.d.clipToCircle()
            // Card size scales with the screen width (109 x 196 on a 375 wide layout)
            binding.root.layoutParams = RecyclerView.LayoutParams(
                AppUtils.getScreenWidth() * 109 / 375,
                AppUtils.getScreenWidth() * 196 / 375
            ).apply {
                marginEnd = DpConverter.dpToPx(8)
            }
        }

        override fun bindDataWithPayloads(
            data: ProfileCardItem,
            position: Int,
            payloads: List<Any>?
        ) {
            // Reached for every item that is not an image or add item, per getItemViewType.
            data as PremiumProfileItem
            binding.e.text = data.title
        }
    }

    class AddProfileHolder(
        val binding: ItemAddProfileCardBinding,
        val adapter: UserProfileCardAdapter
    ) : BaseViewHolder<ProfileCardItem>(binding.root, adapter) {

        init {
            // Dot mode is set once here, while b's visibility follows showBadge on each bind.
            binding.b.dotMode = true
            bindClick(binding.root)
            binding.root.clipToRoundedOutlineDp(8)
            // Card size scales with the screen width (109 x 196 on a 375 wide layout)
            binding.root.layoutParams = RecyclerView.LayoutParams(
                AppUtils.getScreenWidth() * 109 / 375,
                AppUtils.getScreenWidth() * 196 / 375
            ).apply {
                marginEnd = DpConverter.dpToPx(8)
            }
        }

        override fun bindDataWithPayloads(
            data: ProfileCardItem,
            position: Int,
            payloads: List<Any>?
        ) {
            data as AddProfileItem
            // A null color or icon leaves whatever a previously bound item set on this recycled
            // view.
            data.backgroundColor?.let {
                binding.root.setBackgroundColor(it)
            }
            data.iconRes?.let {
                binding.c.setImageResource(it)
            }
            // isInvisible keeps d's space in the layout when hidden, whereas the isVisible calls
            // below remove their views from layout.
            binding.d.isInvisible = !data.showAdd
            binding.e.text = data.title
            binding.b.isVisible = data.showBadge
            binding.f.isVisible = data.showLabel
            binding.root.foreground.alpha = if (data.showLabel) 255 else 0
        }
    }
}
