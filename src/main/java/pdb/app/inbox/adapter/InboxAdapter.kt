/*
 * Binds inbox entries to RecyclerView rows, sending each InboxMessage to a rich message row and
 * any other item to a fallback row. The message row fills avatars, titles, time and content, then
 * picks an extension view from the message's target type. Extension views sit one at a time in
 * extendContainer and are swapped through a per-id pool that the adapter shares across all its
 * holders. A lazily built award-thank chip is updated before every other field, so a click can
 * rebind with payload 1 and refresh only that chip.
 */
package pdb.app.inbox.adapter

import android.content.res.ColorStateList
import android.text.SpannedString
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.collection.ArrayMap
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.util.Pools
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.core.view.updatePadding
import com.bumptech.glide.Glide
import com.google.android.material.shape.MaterialShapeDrawable
import pdb.app.base.R as BaseR
import pdb.app.base.router.Router
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.ui.BaseViewHolder
import pdb.app.base.wigets.PBDTextView
import pdb.app.common.UserContext
import pdb.app.inbox.R
import pdb.app.inbox.databinding.ItemInboxBaseMesasgeBinding
import pdb.app.inbox.databinding.ItemInboxHistoryDividerBinding
import pdb.app.inbox.databinding.ItemUnknownMessageBinding
import pdb.app.repo.ai.AIFriendBean
import pdb.app.repo.collections.CollectionInfo
import pdb.app.repo.inbox.InboxMessage
import pdb.app.repo.inbox.SourceContent
import pdb.app.repo.profile.ProfileItem
import pdb.app.wording.R as WordingR
import unnamed.Comment
import unnamed.DateFormatter
import unnamed.EllipsisCache
import unnamed.BoardItem
import unnamed.InboxItem
import unnamed.ItemDivider
import unnamed.Logger3
import unnamed.OpenStoreLink
import unnamed.SubcategoryItem
import unnamed.clipToRoundedOutlineDp
import unnamed.dp
import unnamed.dpF
import unnamed.dpToPx
import unnamed.getColorCompat
import unnamed.setTextAndVisibility
import unnamed.toColorStateList

class InboxAdapter(
    val divider: ItemDivider? = null
) : BaseAdapter<InboxItem>() {
    companion object

    /**
     * Shared by every MessageViewHolder of this adapter, so an extension view taken out of one
     * row's container can be reused by another row asking for the same id.
     */
    private val viewPool = ViewPool()
    /**
     * Passed with the message id into tvContent.setContent for post-type targets in the message
     * row.
     */
    private val renderer = EllipsisCache()

    /**
     * Only InboxMessage rows get type 2; every other item gets 0, which onCreateViewHolder sends
     * to UnknownViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        return when (getItem(position)) {
            is InboxMessage -> 2
            else -> 0
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseViewHolder<InboxItem> {
        // Type 2 builds the message row and type 1 the history divider; any other type, including
        // 0, falls to the else branch and gets the unknown-message row.
        return when (viewType) {
            1 -> HistoryDivider(ItemInboxHistoryDividerBinding.inflate(requireLayoutInflater(), parent, false), this)
            2 -> MessageViewHolder(
                ItemInboxBaseMesasgeBinding.inflate(requireLayoutInflater(), parent, false),
                this
            )

            else -> {
                UnknownViewHolder(
                    ItemUnknownMessageBinding.inflate(requireLayoutInflater(), parent, false), this
                )
            }
        }
    }

    /**
     * Uses the item's id as its key and falls back to the position as a string when the id is null
     * or the item is not an InboxItem.
     */
    override fun keyOf(position: Int): String {
        return when (val message = getItemAt(position)) {
            is InboxItem -> message.getId() ?: position.toString()
            else -> position.toString()
        }
    }

    class HistoryDivider(binding: ItemInboxHistoryDividerBinding, adapter: InboxAdapter) :
        BaseViewHolder<InboxItem>(binding.root, adapter) {

        override fun bindData(data: InboxItem, position: Int) {

        }
    }

    /**
     * Row for a single InboxMessage. Its click targets are wired once in init, and its extension
     * area is rebuilt on every bind.
     */
    class MessageViewHolder(
        val binding: ItemInboxBaseMesasgeBinding,
        private val adapter: InboxAdapter,
    ) : BaseViewHolder<InboxItem>(binding.root, adapter) {

        init {
            // Both avatar views get a rounded outline clip once, here, instead of on every bind.
            binding.ivMainCover.clipToRoundedOutlineDp(-1)
            binding.ivSecondCover.clipToRoundedOutlineDp(-1)
            binding.tvUserTitle.enableAutoLink()
            // Each bindClick registration routes taps on that view to onItemClick below, which
            // switches on the view id.
            binding.tvUserTitle.bindClick()
            binding.ivSecondCover.bindClick()
            binding.ivMore.bindClick()
            binding.extendContainer.bindClick()
            binding.ivMainCover.bindClick()
            binding.tvReadMore.bindClick()
            // tvReadMore is tied to the content view; tapping it marks the position as selected,
            // and the next bind then expands the content.
            binding.tvContent.setReadMoreView(binding.tvReadMore)
            // With no divider config the divider keeps the margins, height and colour set in its
            // layout.
            adapter.divider?.let { config ->
                binding.divider.root.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                    marginStart = config.startMargin
                    height = config.height
                }
                binding.divider.root.setBackgroundColor(config.color)
            }
        }

        override fun bindDataWithPayloads(data: InboxItem, position: Int, payloads: List<Any>?) {
            data as InboxItem
            val firstUser = data.users().firstOrNull()
            val isZeroUser = firstUser?.id == "0"
            // isAwardThanked is tri-state. Null means the message has no award, so no chip is
            // built; true shows a filled heart on a green fill with no stroke; false shows an
            // outlined heart on a transparent fill with a 1dp stroke.
            val hasAward = data.isAwardThanked().apply {
                if (this != null) {
                    val isAwardThanked = this
                    getAwardThankView().apply {
                        isVisible = true
                        if (isAwardThanked) {
                            icon.setImageResource(BaseR.drawable.ic_heart_filled)
                            textView.setText(WordingR.string.inbox_award_thanked)
                            textView.setTextColor(context.getColorCompat(BaseR.color.pbdgreen_04))
                            (background as MaterialShapeDrawable).apply {
                                strokeWidth = 0f
                                fillColor = context.getColorCompat(BaseR.color.pbdgreen_01).toColorStateList()
                            }
                        } else {
                            icon.setImageResource(BaseR.drawable.ic_heart)
                            icon.imageTintList =
                                context.getColorCompat(BaseR.color.pbdgreen_04).toColorStateList()
                            textView.setText(WordingR.string.inbox_award_thank)
                            textView.setTextColor(context.getColorCompat(BaseR.color.pbdgreen_04))
                            (background as MaterialShapeDrawable).apply {
                                strokeWidth = 1.dpF
                                fillColor = 0.toColorStateList()
                            }
                        }
                    }
                }
            }
            // The chip is created lazily and then stays attached to the row, so a recycled row has
            // to hide it when the new item has no award.
            if (this.awardThankView != null && hasAward == null) {
                awardThankView?.isVisible = false
            }

            // Payload 1 is sent only by the award-thank click, so after the chip has been
            // refreshed the rest of the row is left untouched.
            if (!payloads.isNullOrEmpty() && payloads.firstOrNull() == 1) return

            // User id "0" marks a system sender: it shows a bordered, gray-tinted system icon
            // instead of an avatar. The else branch clears that background, tint and scale type
            // again, because a recycled holder may still carry them.
            val requestManger = if (isZeroUser) {
                binding.ivMainCover.setBackgroundResource(R.drawable.bg_border_1_gray5_fill)
                binding.ivMainCover.imageTintList =
                    ColorStateList.valueOf(itemContext.getColorCompat(BaseR.color.gray_05))
                binding.ivMainCover.scaleType = ImageView.ScaleType.CENTER_INSIDE
                Glide.with(itemContext).load(BaseR.drawable.ic_system)
                    .centerInside()
            } else {
                binding.ivMainCover.background = null
                binding.ivMainCover.imageTintList = null
                binding.ivMainCover.scaleType = ImageView.ScaleType.CENTER_CROP
                adapter.placeholderRequest.load(data.users().firstOrNull()?.coverUrl())
                    .centerCrop()
            }

            requestManger
                .into(
                    binding.ivMainCover
                )

            // A second avatar replaces the subtitle. For example, 2 users shrink the main cover to
            // 27dp and show ivSecondCover, while 1 user keeps it at 34dp and shows the subtitle.
            val secondContainerSize: Int
            if (data.users().size > 1) {
                adapter.placeholderRequest.load(data.users().getOrNull(1)?.coverUrl())
                    .into(binding.ivSecondCover)

                binding.ivSecondCover.isVisible = true
                binding.tvUserSubtitle.isVisible = false

                secondContainerSize = 27.dpToPx(itemContext)
            } else {
                binding.tvUserSubtitle.setTextAndVisibility(data.userSubTitle())
                binding.ivSecondCover.isVisible = false

                secondContainerSize = 34.dpToPx(itemContext)

            }

            // Layout params are changed only when the measured width differs from the target,
            // which avoids a layout request on each bind. Height is then set to the new width, so
            // the cover stays square.
            if (secondContainerSize != binding.ivMainCover.width) {
                binding.ivMainCover.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                    width = secondContainerSize
                    height = width
                }
            }

            binding.tvUserTitle.text = data.userTitle(binding.tvUserTitle, itemContext, UserContext.current().isPro())
            binding.tvTitle.text = data.title(itemContext)
            binding.tvTime.text = DateFormatter.format(itemContext, data.timestamp())

            // Expansion state lives in the adapter's selection, not in the view, so a recycled row
            // collapses unless its position was selected.
            if (adapter.isSelected(position)) {
                binding.tvContent.expand()
            } else {
                binding.tvContent.collapse()
            }
            // For an unknown message the row shows fallback text and an update button in the
            // extension area. It then returns early, so the target-type binding and the markdown
            // text below are skipped.
            if (data.isUnknownMessage()) {
                binding.tvContent.setText(WordingR.string.inbox_unknown_message)
                binding.tvTitle.isVisible = false
                binding.ivIcon.isVisible = false
                binding.extendContainer.isVisible = true

                findOrInflateView(R.id.layoutInboxUnknown) {
                    PBDTextView(itemContext).apply {

                        setAllCaps(true)
                        setText(WordingR.string.common_update)
                        gravity = Gravity.CENTER
                        setBackgroundResource(BaseR.color.bg_03)
                        setTextColor(itemContext.getColorCompat(BaseR.color.gray_03))
                        setTextSize(15f)
                        val padding = 8.dpToPx(itemContext)
                        updatePadding(
                            top = padding,
                            bottom = padding
                        )
                        bindClick()
                    }
                }
                // The chip may have been shown earlier in this bind, so it is hidden here before
                // the early return.
                awardThankView?.isVisible = false
                return
            } else {
                binding.tvTitle.isVisible = true
                binding.ivIcon.isVisible = true
                // These four drawables are drawn in their own colours and get no tint; every other
                // icon is tinted green.
                binding.ivIcon.imageTintList =
                    when (data.icon()) {
                        BaseR.drawable.ic_system_approve, BaseR.drawable.ic_system_decline, BaseR.drawable.ic_system_alert, BaseR.drawable.ic_award_colorful -> null
                        else -> ColorStateList.valueOf(itemContext.getColorCompat(BaseR.color.pbdgreen_04))
                    }
                adapter.placeholderRequest.load(data.icon())
                    .into(binding.ivIcon)
            }
            // Post-type targets render their content through setContent and clear this flag; all
            // other target types fall through to setTextAndVisibility at the end.
            var setMarkdown = true

            when (data.targetType()) {
                "post", "analysis", "post_reply", "analysis_reply" -> {
                    binding.tvContent.setContent(
                        data.getId(),
                        adapter.renderer,
                        data.content().orEmpty(),
                        EllipsisCache.getLongStrategy()
                    )

                    binding.tvContent.isVisible = !data.content().isNullOrEmpty()

                    // When the target content cannot be read as a Comment, the extension area is
                    // hidden instead of showing a quote.
                    data.targetContentObj<Comment>()?.let { bindComment(it, position) }
                        ?: run { binding.extendContainer.isVisible = false }
                    setMarkdown = false
                }

                "collection" -> {
                    val collection = data.targetContentObj<CollectionInfo>()

                    // A missing collection shows the unknown-message string as its quote rather
                    // than leaving the area empty.
                    bindReferText(collection?.name() ?: itemContext.getString(WordingR.string.inbox_unknown_message), position)
                }

                "profile" -> {
                    bindProfile(data.targetContentObj<ProfileItem>(), position)
                }

                "text" -> {
                    val textContent = data.targetContentObj<SourceContent>()

                    bindReferText(textContent?.content ?: itemContext.getString(WordingR.string.inbox_unknown_message), position)
                }

                "subcategory" -> {
                    bindSubcategory(data.targetContentObj<SubcategoryItem>(), position)
                }

                "board" -> {
                    bindBoard(data.targetContentObj<BoardItem>(), position)
                }

                else -> {
                    // For an unlisted target type, any current extension child is moved back into
                    // the pool so another row can reuse it, and the container is collapsed.
                    if (binding.extendContainer.childCount > 0) {
                        val nc = binding.extendContainer.getChildAt(0)
                        binding.extendContainer.removeViewAt(0)
                        adapter.viewPool.release(nc.id, nc)
                    }
                    binding.extendContainer.setVisibility(View.GONE)
                }
            }

            if (setMarkdown) {
                binding.tvContent.setTextAndVisibility(data.content())
            }
        }

        /**
         * If the item is null, the elvis return leaves after the container has been made visible
         * but before bind runs.
         */
        private fun bindBoard(feedItem: BoardItem? = null, position: Int) {
            (findOrInflateView(R.id.layoutInboxBoard) {
                BoardInboxView(itemContext)
            } as BoardInboxView).apply {
                binding.extendContainer.isVisible = true
            }.bind(
                feedItem ?: return,
                adapter.placeholderRequest
            )
        }

        // Returns the container's view with this id; otherwise recycles the current child
        // into the adapter's pool and shows a pooled or newly created view instead.
        private fun findOrInflateView(id: Int, create: () -> View): View {

            // A view already present with this id is returned as is, without touching the pool.
            val view = binding.extendContainer.findViewById<View>(id)
            if (view != null) return view

            if (binding.extendContainer.childCount > 0) {
                val channelAt = binding.extendContainer.getChildAt(0)
                binding.extendContainer.removeViewAt(0)
                adapter.viewPool.release(channelAt.id, channelAt)
            }
            // Pooled views keep the id they had when released, so the cast in each bind helper
            // depends on each id always being created with the same view class.
            val newView = adapter.viewPool.acquire(id) ?: create().apply {
                this.id = id
            }
            // A reused view keeps its earlier layout params; only a view that has none gets
            // match-parent width and wrap-content height.
            binding.extendContainer.addView(newView, newView.layoutParams ?: FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            ))
            return newView
        }

        /**
         * Created at most once per holder; later binds only change its visibility and style.
         */
        private var awardThankView: AwardThankView? = null
        private fun getAwardThankView(): AwardThankView {
            if (awardThankView == null) {
                awardThankView = AwardThankView(itemContext).apply {
                    id = R.id.inboxAwardThank
                    bindClick()
                    background = MaterialShapeDrawable().apply {
                        setCornerSize(14.dpF)
                        strokeColor = itemContext.getColorCompat(BaseR.color.pbdgreen_04).toColorStateList()
                    }
                }
                // The chip is anchored under tvTitle, and tvContent is then re-anchored under the
                // chip. From then on the content's vertical position follows the chip for as long
                // as this holder lives.
                binding.root.addView(awardThankView, ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.WRAP_CONTENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT
                )
                    .apply {
                        topToBottom = R.id.tvTitle
                        startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                        marginStart = 12.dp
                        topMargin = 8.dp
                    })
                binding.tvContent.updateLayoutParams<ConstraintLayout.LayoutParams> {
                    // This runs only when the chip is created, so the re-anchoring is done once
                    // per holder.
                    topToBottom = awardThankView!!.id
                }
            }
            return awardThankView!!
        }

        private fun bindSubcategory(
            subcategoryItem: SubcategoryItem? = null, position: Int
        ) {
            (findOrInflateView(R.id.layoutInboxSubcategory) {
                SubcategoryInboxView(itemContext)
            } as SubcategoryInboxView).apply {
                binding.extendContainer.isVisible = true
            }.bind(
                subcategoryItem ?: return,
                adapter.placeholderRequest
            )
        }

        private fun bindProfile(
            profileItem: ProfileItem? = null, position: Int
        ) {
            (findOrInflateView(R.id.layoutInboxProfile) {
                ProfileInboxView(itemContext)
            } as ProfileInboxView).apply {
                // Unlike the board and subcategory helpers, visibility here follows whether a
                // profile exists, so a null profile hides the area before the early return.
                binding.extendContainer.isVisible = profileItem != null
            }.bind(profileItem ?: return, adapter.placeholderRequest)
        }

        private fun bindReferText(
            referText: String, position: Int
        ) {
            // Copies the text into a local that shadows the parameter; an empty string hides the
            // extension area and inflates nothing.
            val referText = "$referText"
            binding.extendContainer.isVisible = referText.isNotEmpty()
            if (referText.isNotEmpty()) {
                (findOrInflateView(R.id.tvInboxMessageReferText) {
                    PBDTextView(itemContext).apply {
                        maxLines = 2
                        enableAutoLink()
                        ellipsize = android.text.TextUtils.TruncateAt.END
                        val padding = 8.dpToPx(context)
                        textSize = 15f
                        clipToRoundedOutlineDp(4)
                        setBackgroundResource(BaseR.color.window_bg)
                        setTextColor(context.getColorCompat(BaseR.color.gray_03))

                        setPadding(padding, padding, padding, padding)
                    }
                } as PBDTextView).apply {
                    text = referText
                }
            }
        }

        private fun bindComment(
            comment: Comment, position: Int
        ) {
            // Builds "author:" followed by the rich content. A failure while appending the author
            // part is swallowed by runCatching, so the content is still appended after whatever
            // part of the prefix got in.
            val referText = SpannedString(PBDTextView.SafeSpannableStringBuilder(rangeInvalidAction = {}).apply {
                runCatching {
                    append(comment.authorUsername())
                    append(":")
                }
                append(comment.richContent())
            })
            binding.extendContainer.isVisible = referText.isNotEmpty()
            if (referText.isNotEmpty()) {
                (findOrInflateView(R.id.tvInboxMessageReferText) {
                    PBDTextView(itemContext).apply {
                        maxLines = 2
                        enableAutoLink()
                        ellipsize = android.text.TextUtils.TruncateAt.END
                        val padding = 8.dpToPx(context)
                        textSize = 15f
                        clipToRoundedOutlineDp(4)
                        setBackgroundResource(BaseR.color.window_bg)
                        setTextColor(context.getColorCompat(BaseR.color.gray_03))

                        setPadding(padding, padding, padding, padding)
                    }
                } as PBDTextView).apply {
                    text = referText
                }
            }
        }

        override fun onItemClick(view: View, position: Int) {
            when (view.id) {
                R.id.ivMainCover -> {
                    (adapter.getItem(position) as? InboxItem)?.let {

                        // AI friends open their own screen. Other users open a profile only when
                        // the id is non-null and not the system id "0".
                        when (val user = it.users()?.firstOrNull()) {
                            is AIFriendBean -> Router.toAIFriend(user.id)
                            else -> {
                                user?.let { item ->
                                    val id = item.id ?: return@let
                                    if (isZeroUserId(id)) return@let
                                    Router.toUser(id)
                                }
                            }
                        }
                    }
                }

                R.id.ivSecondCover -> {
                    (adapter.getItem(position) as? InboxItem)?.let {
                        it.users()?.getOrNull(1)?.id?.let { id: String ->
                            if (isZeroUserId(id)) return@let
                            Router.toUser(id)
                        }
                    }
                }

                // The hard cast assumes every item bound to this holder is an InboxItem.
                R.id.extendContainer -> (adapter.getItem(position) as InboxItem).tryRouter()

                R.id.tvReadMore -> {
                    adapter.addSelected(position)
                }

                // tvUpdate and the update view inflated for unknown messages both open the store
                // listing.
                R.id.tvUpdate, R.id.layoutInboxUnknown -> {
                    OpenStoreLink.open(itemContext)
                }

                R.id.inboxAwardThank -> {
                    (adapter.getItem(position) as? InboxMessage)?.apply {
                        this.awardThanked = true
                    }?.also {
                        adapter.notifyItemChanged(position, 1)
                    }
                }
            }
        }

        /**
         * "0" is the system-sender id, which is also checked in bindDataWithPayloads.
         */
        fun isZeroUserId(id: String?): Boolean {
            return "0" == id
        }
    }

    // Keeps recycled extension views per view id.
    class ViewPool constructor(private val maxPoolSize: Int = 4) {
        /**
         * One pool per view id, created on first release. acquire returns null when no pool exists
         * yet for that id or when the pool is empty.
         */
        private val pools = ArrayMap<Int, Pools.Pool<View>>()

        fun acquire(id: Int): View? {
            return pools[id]?.acquire()
        }

        /**
         * Pools.SimplePool holds at most maxPoolSize views per id (4 by default). A release into a
         * full pool drops the view, and releasing a view that is already pooled throws
         * IllegalStateException.
         */
        fun release(id: Int, view: View) {
            if (pools[id] == null) {
                pools[id] = Pools.SimplePool(maxPoolSize)
            }

            pools[id]!!.release(view)
        }
    }

    /**
     * Fallback row for items that are not InboxMessage; it shows a fixed layout and binds no item
     * data.
     */
    class UnknownViewHolder(
        binding: ItemUnknownMessageBinding,
        private val adapter: InboxAdapter
    ) : BaseViewHolder<InboxItem>(binding.root, adapter) {
        init {
            binding.root.bindClick()
            binding.tvUpdate.bindClick()

        }

        override fun bindData(data: InboxItem, position: Int) {
        }

        /**
         * Any tap on the row is logged with the item; only tvUpdate also opens the store listing.
         */
        override fun onItemClick(view: View, position: Int) {
            when (view.id) {
                R.id.tvUpdate -> OpenStoreLink.open(itemContext)
            }
            Logger3.i("Inbox", "unknown inbox message [${adapter.getItemAt(position)?.toString()}]")
        }


    }


}
