/*
 * Lists AI friends with asynchronous diffing and two row kinds: an "add friend" tile and a friend
 * card. Each card shows a blurred cover background, the cover, the name, the language, and a
 * follower count that starts with a star for best AIs, plus a follow indicator. The edit button
 * appears only for the friend's creator. getItemViewType and onCreateViewHolder have to agree on
 * the Int.MIN_VALUE code for the tile, and updateFollowState patches visible cards in place.
 */
package pdb.app.fundation.ai

import android.content.res.ColorStateList
import android.text.Spannable
import android.text.SpannedString
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import com.bumptech.glide.Glide
import pdb.app.base.R.color
import pdb.app.base.R.drawable
import pdb.app.base.router.Router
import pdb.app.base.ui.BaseAsyncAdapter
import pdb.app.base.ui.BaseViewHolder
import pdb.app.base.wigets.PBDTextView
import pdb.app.common.UserContext
import pdb.app.fundation.R.id
import pdb.app.fundation.databinding.ItemAddAiFriendBinding
import pdb.app.fundation.databinding.ItemAiFriendBinding
import pdb.app.repo.ai.AIFriendBean
import pdb.app.wording.R.string
import unnamed.AIFriendItem
import unnamed.AddFriendItem
import unnamed.FollowEvent
import unnamed.IconSpan
import unnamed.ListItem
import unnamed.UnhandledItemException
import unnamed.applyGlideBlur
import unnamed.clipToCircle
import unnamed.clipToRoundedOutlineDp
import unnamed.dp
import unnamed.formatCount
import unnamed.getColorCompat
import unnamed.lazyNone
import unnamed.setTextAndVisibility

/**
 * enableFollow shows or hides the follow control and the round blur behind it. fillFollowBGStyle
 * switches that control to a content_bg background with gray_02 tint and text.
 */
class AIFriendsAdapter(
    val enableFollow: Boolean = true,
    val fillFollowBGStyle: Boolean = false,
) : BaseAsyncAdapter<ListItem>(
    object : DiffUtil.ItemCallback<ListItem>() {
        /**
         * The add tile is matched by equality and a card by id. A card compared with a non-card
         * gives false, and any other item type throws UnhandledItemException.
         */
        override fun areItemsTheSame(oldItem: ListItem, newItem: ListItem): Boolean {
            return when (oldItem) {
                is AddFriendItem -> oldItem == newItem
                is AIFriendItem -> oldItem.id == (newItem as? AIFriendItem)?.id
                else -> throw UnhandledItemException()
            }
        }

        override fun areContentsTheSame(oldItem: ListItem, newItem: ListItem): Boolean {
            return when (oldItem) {
                is AddFriendItem -> oldItem == newItem
                is AIFriendItem -> {
                    // DiffUtil calls areContentsTheSame only after areItemsTheSame returned true,
                    // which for a card requires newItem to be an AIFriendItem, so this cast holds.
                    val newData = newItem as AIFriendItem
                    // Only follow state, follower count, name and cover URL are compared. If just
                    // the language or creatorId changes, the items count as equal and the row is
                    // not rebound.
                    oldItem.isFollowed() == newData.isFollowed()
                            && oldItem.followerCount == newData.followerCount
                            && oldItem.name == newData.name
                            && oldItem.coverURL == newData.coverURL
                }
                else -> throw UnhandledItemException()
            }
        }

    },
) {

    // This is lazy so that Glide.with(getContext2()) runs on the first card bind and not when the
    // adapter is constructed.
    val blurBgRequest by lazyNone {
        Glide.with(getContext2())
            .asDrawable().placeholder(color.common_placeholder_color)
    }

    // Int.MIN_VALUE marks the add tile. onCreateViewHolder treats every other value as a friend
    // card.
    override fun getItemViewType(position: Int): Int {
        return when (getItem(position)) {
            is AddFriendItem -> Int.MIN_VALUE
            is AIFriendItem -> 0
            else -> throw UnhandledItemException()
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseViewHolder<ListItem> {
        return if (viewType == Int.MIN_VALUE) {
            AddAIFriendViewHolder(
                itemBinding = ItemAddAiFriendBinding.inflate(
                    requireLayoutInflater(), parent, false
                ),
                itemAdapter = this
            )
        } else {
            AIFriendViewHolder(
                itemBinding = ItemAiFriendBinding.inflate(
                    requireLayoutInflater(), parent, false
                ),
                itemAdapter = this
            )
        }
    }

    // Same visible-range-only update as the follow-only list: the flag is changed in place and
    // then notifyItemChanged is called, because no diff runs here.
    fun updateFollowState(followEvent: FollowEvent) {
        for (i in getVisibleRange()) {
            val itemData = getItemAt(i) as? AIFriendItem
            if (itemData != null && followEvent.id == itemData.id) {
                itemData.setFollowed(followEvent.followed)
                notifyItemChanged(i)
            }
        }
    }

    class AIFriendViewHolder(
        private val itemBinding: ItemAiFriendBinding,
        private val itemAdapter: AIFriendsAdapter
    ) : BaseViewHolder<ListItem>(itemBinding.root, itemAdapter) {

        init {
            with(itemBinding) {
                // Corner radii of 6dp for the cover and 8dp for the background.
                ivCover.clipToRoundedOutlineDp(6)
                ivBg.clipToRoundedOutlineDp(8)
                bgBlur.clipToCircle()
                followLayout.clipToCircle()
                root.bindClick()
                followLayout.bindClick()
                ivEdit.bindClick()
            }
        }

        /**
         * followLayout clicks do no navigation, ivEdit opens the manage screen, and the root opens
         * the friend page.
         */
        override fun onItemClick(view: View, position: Int) {
            super.onItemClick(view, position)
            when (view.id) {
                id.ivEdit -> {
                    (itemAdapter.getItemAt(position) as? AIFriendBean)?.let {
                        Router.toAIFriendManage(it.id)
                    }
                }

                id.followLayout -> {

                }

                else -> (itemAdapter.getItemAt(position) as? AIFriendBean)?.let {
                    Router.toAIFriend(it.id)
                }
            }
        }

        override fun bindDataWithPayloads(data: ListItem, position: Int, payloads: List<Any>?) {
            (data as AIFriendItem).let {
                itemAdapter.blurBgRequest.load(it.coverURL)
                    .applyGlideBlur(itemBinding.ivBg, 8, true)
                    .into(itemBinding.ivBg)
                itemAdapter.placeholderRequest.load(it.coverURL).into(itemBinding.ivCover)
                // The edit button is shown only when creatorId belongs to the current user.
                itemBinding.ivEdit.isVisible = UserContext.isCurrentUser(data.creatorId)
                itemBinding.tvName.setText(it.name)
                itemBinding.tvLang.setTextAndVisibility(it.language?.name)
                itemBinding.bgBlur.isVisible = itemBinding.tvLang.isVisible
                val builder = PBDTextView.SafeSpannableStringBuilder(rangeInvalidAction = {})
                builder.apply {
                    if (data.isBestAI) {
                        val icon = IconSpan(
                            context = itemContext,
                            drawableResId = drawable.ic_star_filled,
                            drawable = ContextCompat.getDrawable(itemContext, drawable.ic_star_filled)?.apply {
                                // The icon is sized to 10dp by 10dp and tinted before it is handed
                                // to IconSpan. If getDrawable returns null, null is passed
                                // instead.
                                setBounds(0, 0, 10.dp, 10.dp)
                                setTint(getColorCompat(color.solid_white_100_a90))
                            }
                        )
                        run {
                            // The star span covers exactly one character, the first appended space
                            // from start to start+1. The second space separates the icon from the
                            // count text.
                            val start = length
                            append(" ")
                            setSpan(icon, start, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                            append(" ")
                        }
                    }
                    // The text becomes the formatted count, a space, and the followers label, with
                    // the icon and its spaces in front only when isBestAI is set.
                    append(data.followerCount.formatCount())
                    append(" ")
                    append(itemContext.getString(string.inbox_tab_followers))
                }
                // The builder is copied into an immutable SpannedString before it is assigned.
                itemBinding.tvCount.text = SpannedString(builder)
                // fillFollowBGStyle takes precedence over the follow state. A followed friend with
                // fillFollowBGStyle on gets content_bg, not bg_ai_follow. The background is set
                // even when the control is hidden.
                itemBinding.followLayout.setBackgroundResource(
                    when {
                        itemAdapter.fillFollowBGStyle -> color.content_bg
                        data.isFollowed() -> pdb.app.fundation.R.drawable.bg_ai_follow
                        else -> color.backtrans_10
                    }
                )
                if (itemAdapter.enableFollow) {
                    itemBinding.followLayout.isVisible = true
                    val followColor = if (itemAdapter.fillFollowBGStyle) {
                        itemContext.getColorCompat(color.gray_02)
                    } else {
                        itemContext.getColorCompat(color.solid_white_100_a90)
                    }
                    // The "following" text shows only when followed. The icon is a feather when
                    // followed and a plus otherwise, and both take the same tint.
                    itemBinding.tvFollow.isVisible = data.isFollowed()
                    if (data.isFollowed()) {
                        itemBinding.ivFollowIcon.setImageResource(drawable.ic_feather)
                    } else {
                        itemBinding.ivFollowIcon.setImageResource(drawable.ic_add_plus)
                    }
                    itemBinding.ivFollowIcon.imageTintList = ColorStateList.valueOf(followColor)
                    itemBinding.tvFollow.setTextColor(followColor)
                    // Both branches set bgBlur here, so its final visibility follows enableFollow
                    // and not the language label.
                    itemBinding.bgBlur.isVisible = true
                } else {
                    itemBinding.followLayout.isVisible = false
                    itemBinding.bgBlur.isVisible = false
                }
            }
        }
    }

    // There is no bind override, so the tile shows only its layout and clicks go through the base
    // handler bound to the root.
    class AddAIFriendViewHolder(
        private val itemBinding: ItemAddAiFriendBinding,
        private val itemAdapter: AIFriendsAdapter
    ) : BaseViewHolder<ListItem>(itemBinding.root, itemAdapter) {

        init {
            with(itemBinding) {
                bgBlur.clipToRoundedOutlineDp(8)
                root.bindClick()
            }
        }
    }
}
