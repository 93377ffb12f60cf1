/*
 * Builds the feed list. Each FeedProfile becomes a card with a paged ViewPager2 of stories, a
 * progress indicator and user info views, and each NoMoreItem becomes a full-card overlay with two
 * actions. getItemViewType maps these item kinds to view types, and onCreateViewHolder uses those
 * types to pick the holder. Holders report user actions through the adapter's optional constructor
 * callbacks. Every card shares the companion pagerHeightData for its height, and partial rebinds
 * use ProfileDiff payloads, which are merged to decide which views to refresh.
 */
package pdb.app.user.irl.feed

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.toColorInt
import androidx.core.view.updateLayoutParams
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.distinctUntilChanged
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import pdb.app.base.R
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.ui.BaseViewHolder
import pdb.app.base.ui.PDBImageView
import pdb.app.common.UserContext
import pdb.app.repo.user.User
import pdb.app.user.R.id
import pdb.app.user.databinding.ItemProfileFeedBinding
import pdb.app.user.irl.PlayerOverlayActionView
import pdb.app.user.irl.IRLUserMoreInfoView
import pdb.app.user.irl.ProfileStoryAdapter
import pdb.app.user.irl.createMoreInfoState
import pdb.app.wording.R.string
import unnamed.AppUtils
import unnamed.DpConverter
import unnamed.EditorStoryItem
import unnamed.FeedProfile
import unnamed.Identifiable
import unnamed.IndicatorProgressAnimator
import unnamed.FeedPlayTouchInterceptor
import unnamed.NoMoreItem
import unnamed.OverlayEvent
import unnamed.NoOpFeedPlayTouchInterceptor
import unnamed.PlayerManager
import unnamed.PullDimens
import unnamed.RoundedGradientDrawable
import unnamed.UserBottomInfoState
import unnamed.clipToCircle
import unnamed.clipToRoundedOutlineDp
import unnamed.clipToRoundedOutlineTop
import unnamed.drawToBitmap2
import unnamed.getColorCompat
import unnamed.setDimensions
import unnamed.setSize

/**
 * Every callback is optional, so a missing one turns that action into a no-op.
 * blockToSeeMorePrediction is public because holders call it per page in updateEmptyState.
 */
class ProfileFeedAdapter(
    private val feedPlayTouchInterceptor: FeedPlayTouchInterceptor = NoOpFeedPlayTouchInterceptor,
    private val disableEmojiVote: Boolean = false,
    private val onOverlayEventUpdate: ((OverlayEvent) -> Unit)? = null,
    private val onDoubleTab: (() -> Unit)? = null,
    val blockToSeeMorePrediction: ((Int) -> Int)? = null,
    private val noMoreToProfile: (() -> Unit)? = null,
    private val noMoreTrackBackClick: (() -> Unit)? = null,
    private val onChemistryClick: ((FeedProfile) -> Unit)? = null,
    private val onUserInfoClick: (() -> Unit)? = null,
    private val onFirstScroll: (() -> Unit)? = null,
    private val onReportRequest: ((FeedProfile) -> Unit)? = null,
) : BaseAdapter<Identifiable>() {

    companion object {
        /**
         * Shared by every ProfileFeedViewHolder. It is read once in each holder's init for the
         * starting size, then observed, so posting a new height resizes the touch view and pager
         * of every live card.
         */
        val pagerHeightData = MutableLiveData(0)

        /**
         * The player is muted or unmuted only when playerId is non-null, but the icon is always
         * updated, so a null id changes only the picture.
         */
        fun updateVolumeIcon(ivVolumeMute: ImageView, mute: Boolean, playerId: String?) {
            if (mute) {
                if (playerId != null) PlayerManager.instance().mute(playerId)
                ivVolumeMute.setImageResource(R.drawable.ic_mute_volume)
            } else {
                if (playerId != null) PlayerManager.instance().unmute(playerId)
                ivVolumeMute.setImageResource(R.drawable.ic_volume_on)
            }
        }

    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseViewHolder<Identifiable> {
        // Integer.MAX_VALUE matches the type getItemViewType gives NoMoreItem. Every other type,
        // including 0, gets a profile card.
        return if (viewType == Integer.MAX_VALUE) {
            val context = getContext2()
            val overlayView: PlayerOverlayActionView = PlayerOverlayActionView(context)
            NoMoreViewHolder(overlayView, this)
        } else {
            ProfileFeedViewHolder(
                ItemProfileFeedBinding.inflate(
                    requireLayoutInflater(),
                    parent,
                    false
                ), this
            )
        }
    }

    override fun onViewAttachedToWindow(holder: BaseViewHolder<Identifiable>) {
        super.onViewAttachedToWindow(holder)
    }

    override fun onViewDetachedFromWindow(holder: BaseViewHolder<Identifiable>) {
        super.onViewDetachedFromWindow(holder)
        (holder as? ProfileFeedViewHolder)?.indicatorController?.stop()
    }

    /**
     * Holds one profile card. Story paging, the progress indicator and the optional overlay are
     * all driven from onPageSelected and updateEmptyState.
     */
    class ProfileFeedViewHolder(
        private val binding: ItemProfileFeedBinding,
        private val feedAdapter: ProfileFeedAdapter
    ) :
        BaseViewHolder<Identifiable>(binding.root, feedAdapter) {
        /**
         * Null until the first empty state or overlay request, then created once by
         * getOrCreateOverlayActionView and reused.
         */
        var overlayActionView: PlayerOverlayActionView? = null
            private set
        private var lastPosition = 0
        /**
         * Animates binding.indicator. Its callback, assigned in init, advances the story pager.
         */
        val indicatorController = IndicatorProgressAnimator(binding.indicator) { true }

        init {
            binding.bottomMask.clipToRoundedOutlineTop(DpConverter.dpToPxF(24))
            // The width is the screen minus 24dp, which leaves room for the 12dp side margins also
            // used by NoMoreViewHolder. For example, a 1080px screen at density 3 gives 1080 − 72
            // = 1008px.
            binding.playerTouchEventView.setDimensions(width = AppUtils.getScreenWidth() - DpConverter.dpToPx(24))
            binding.profilePager.setDimensions(width = AppUtils.getScreenWidth() - DpConverter.dpToPx(24))
            binding.contentRoot.clipToRoundedOutlineDp(24)
            binding.playerTouchEventView.clipToRoundedOutlineDp(24)

            // Keeps one neighbouring story page created on each side of the current one.
            binding.profilePager.setOffscreenPageLimit(1)
            binding.profilePager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    // When updateEmptyState shows the overlay, it sets the indicator itself.
                    // Otherwise progress restarts for the new page of the current profile. If
                    // currentFeedItem is null, the indicator is left unchanged.
                    if (!updateEmptyState(position)) {
                        currentFeedItem?.let {
                            indicatorController.updateProgress(position, it.id)
                        }
                    }
                    lastPosition = position
                }

            })
            val scrollThreshold = DpConverter.dpToPx(16)
            // onFirstScroll fires only once, when the scroll passes the threshold
            var isScroll = false

            // isScroll is captured per holder and is reset neither by resetScroll nor by
            // rebinding, so a recycled holder does not report a first scroll again.
            binding.root.setOnScrollChangeListener(View.OnScrollChangeListener { _, _, scrollY, _, _ ->
                if (!isScroll && scrollY > scrollThreshold) {
                    isScroll = true
                    feedAdapter.onFirstScroll?.invoke()
                }
            })


            // Returning true marks the double tap as handled.
            binding.playerTouchEventView.setOnDoubleTab {
                feedAdapter.onDoubleTab?.invoke()
                true
            }

            // Long press only pauses the indicator. Nothing here resumes it.
            binding.playerTouchEventView.setOnLongPress {
                indicatorController.pause()
            }

            // The fallback applies only when the LiveData value is null. It is the screen height
            // minus the status bar, 44dp and 56dp, so 2400 − 80 − 132 − 168 = 2020px at density 3.
            // The pager's fallback subtracts 50dp instead, which makes it 6dp shorter.
            binding.playerTouchEventView.setDimensions(
                height = pagerHeightData.value ?: (AppUtils.getScreenHeight() - PullDimens.instance.statusBarHeight() - DpConverter.dpToPx(44) - DpConverter.dpToPx(56)),
            )
            binding.profilePager.setSize(
                AppUtils.getScreenWidth() - DpConverter.dpToPx(24),
                pagerHeightData.value ?: (AppUtils.getScreenHeight() - PullDimens.instance.statusBarHeight() - DpConverter.dpToPx(50) - DpConverter.dpToPx(56))
            )
            // distinctUntilChanged drops repeats of the same height. notifyDataSetChanged makes
            // the story pages rebind at the new height.
            pagerHeightData.distinctUntilChanged().observe(this) {
                binding.playerTouchEventView.updateLayoutParams<ConstraintLayout.LayoutParams> { height = it }
                binding.profilePager.updateLayoutParams { height = it }
                binding.profilePager.adapter?.notifyDataSetChanged()
            }
            binding.ivVolumeMute.clipToCircle()
            // Volume clicks are routed to onItemClick, which currently has no branch for them.
            bindClick(binding.ivVolumeMute)
            binding.indicator.setColors(
                itemContext.getColorCompat(R.color.solid_whitetrans_50),
                itemContext.getColorCompat(R.color.solid_whitetrans_20)
            )
            // The switch to the next page is animated, except when the animator wraps back to page
            // 0, which jumps there instantly.
            indicatorController.callback = { _, next ->
                binding.profilePager.setCurrentItem(next, next != 0)
            }
            // currentFeedItem is read at click time and is null when the laid-out item is not a
            // FeedProfile, so the callback is skipped.
            binding.playerUserInfoView.onChemistryClick = {
                currentFeedItem?.run {
                    feedAdapter.onChemistryClick?.invoke(this)
                }
            }
            binding.playerUserInfoView.onInfoClick = {
                feedAdapter.onUserInfoClick?.invoke()
            }

            moreInfoView.onReportRequest = {
                currentFeedItem?.run {
                    feedAdapter.onReportRequest?.invoke(this)
                }
            }
        }

        /**
         * Returns true when the overlay is shown. Without a prediction callback the value is
         * Int.MAX_VALUE and the overlay never appears. For example, 0 shows the overlay with its
         * action, −1 shows it without the action, and 3 hides it and restores the user info.
         */
        fun updateEmptyState(position: Int): Boolean {
            val blockToSeeMore = feedAdapter.blockToSeeMorePrediction?.invoke(position) ?: Int.MAX_VALUE
            if (blockToSeeMore <= 0) {
                val emptyStateView = getOrCreateOverlayActionView()
                emptyStateView.setVisibility(View.VISIBLE)
                emptyStateView.setTexts(
                    emptyStateView.context.getString(string.player_add_more_profile_v2),
                    emptyStateView.context.getString(string.irl_no_more_add_story),
                    emptyStateView.context.getString(string.common_back)
                )
                emptyStateView.setActionVisible(blockToSeeMore >= 0)
                emptyStateView.setVisibleState(true)
                // The indicator jumps straight to this page because the caller skips its progress
                // animation when true is returned.
                binding.indicator.setProgress(position)
                feedAdapter.onOverlayEventUpdate?.invoke(OverlayEvent.SHOW)
                setUserInfoVisible(false)
                return true
            } else {
                // If no overlay has been created yet, there is nothing to hide, but user info and
                // the HIDE event are still applied.
                overlayActionView?.setVisibility(View.GONE)
                setUserInfoVisible(true)
                feedAdapter.onOverlayEventUpdate?.invoke(OverlayEvent.HIDE)
            }
            return false
        }

        val moreInfoView: IRLUserMoreInfoView get() = binding.moreInfoView

        /**
         * Null before the first bind with profileChanged, because only then is a
         * ProfileStoryAdapter installed.
         */
        val currentStory: EditorStoryItem?
            get() {
                val adapter = (binding.profilePager.adapter as? ProfileStoryAdapter) ?: return null
                return adapter.getItemAt(binding.profilePager.currentItem) as EditorStoryItem?
            }

        /**
         * Reports 0 until the root has been measured.
         */
        val rootHeight: Int get() = binding.root.measuredHeight

        val profilePager: ViewPager2 get() = binding.profilePager

        val scrollRoot: NestedScrollView get() = binding.root

        val pagerView: ViewPager2 get() = binding.profilePager

        /**
         * Alpha keeps the layout space, unlike setUserInfoVisible, which uses GONE.
         */
        fun setUserInfoAlpha(hidden: Boolean) {
            binding.playerUserInfoView.alpha = if (hidden) 0f else 1f
        }

        val volumeMuteView: ImageView get() = binding.ivVolumeMute

        val currentFeedItem: FeedProfile?
            get() {
                // Uses layoutPosition, so this reflects the item currently laid out. It is null
                // when that item is not a FeedProfile.
                val current = feedAdapter.getItemAt(layoutPosition)
                return current as? FeedProfile
            }

        /**
         * Renders the user info view, then crops a strip as wide as its visible rect and 45dp tall
         * (135px at density 3) from the top-left. Bitmap.createBitmap throws when the crop is
         * empty or larger than the rendered view, and runCatching turns that into a null result.
         * The returned Rect is in screen coordinates.
         */
        fun captureUserInfoSnapshot(): Pair<Bitmap, Rect>? {
            val rect = Rect()
            binding.playerUserInfoView.getGlobalVisibleRect(rect)
            val bitmap = runCatching {
                Bitmap.createBitmap(binding.playerUserInfoView.drawToBitmap2(), 0, 0, rect.width(), DpConverter.dpToPx(45))
            }.getOrNull()
            val top = rect.top
            return bitmap?.let {
                Pair(
                    it,
                    Rect(
                        rect.left,
                        top,
                        rect.right,
                        DpConverter.dpToPx(45) + top
                    )
                )
            }
        }

        /**
         * The overlay fills contentRoot from the top down to the bottom of playerTouchEventView.
         * User info is brought to the front so it stays above the overlay.
         */
        fun getOrCreateOverlayActionView(): PlayerOverlayActionView {
            return overlayActionView ?: run {
                val overlayActionView = PlayerOverlayActionView(itemContext)
                binding.contentRoot.addView(overlayActionView, ConstraintLayout.LayoutParams(-1, -1).apply {
                    topToTop = 0
                    bottomToBottom = id.playerTouchEventView
                })
                binding.playerUserInfoView.bringToFront()
                overlayActionView.setActionClickListeners({
                    // The first action only reports EDIT_PROFILE. The overlay stays as it is.
                    feedAdapter.onOverlayEventUpdate?.invoke(OverlayEvent.EDIT_PROFILE)

                }, {
                    // The second action returns to the first story. When the pager was on another
                    // page, this also triggers onPageSelected(0) and updateEmptyState.
                    currentFeedItem?.apply {
                        pagerView.setCurrentItem(0)
                    }
                    this@ProfileFeedViewHolder.overlayActionView?.setVisibility(View.GONE)
                    feedAdapter.onOverlayEventUpdate?.invoke(OverlayEvent.HIDE)
                })
                this.overlayActionView = overlayActionView
                overlayActionView
            }

        }

        /**
         * Restores the card to its top and first story without animation.
         */
        fun resetScroll() {
            binding.root.scrollTo(0, 0)
            binding.profilePager.setCurrentItem(0, false)
        }

        fun setUserInfoVisible(visible: Boolean) {
            binding.playerUserInfoView.setVisibility(if (visible) View.VISIBLE else View.GONE)
        }

        override fun onItemClick(view: View, position: Int) {
            super.onItemClick(view, position)
            when (view.id) {

                else -> {}
            }
        }

        /**
         * The more-info state is rebuilt on every bind, whatever the payload. A failing user
         * lookup only leaves the mbti argument null.
         */
        override fun bindDataWithPayloads(data: Identifiable, position: Int, payloads: List<Any>?) {
            super.bindDataWithPayloads(data, position, payloads)
            val item = data as FeedProfile
            (item.author as? User)?.let {
                val track = item.track
                it.createMoreInfoState(
                    track,
                    UserContext.getCoverUrl(),
                    runCatching { UserContext.instance().ensureUserInfo().value?.mbti() }.getOrNull()
                )?.let { state ->
                    binding.moreInfoView.state = state
                }
            }
            // Non-ProfileDiff payloads are ignored. If none remain, or payloads is null, the bind
            // treats everything as changed. For example, ProfileDiff(true,false,false) merged with
            // ProfileDiff(false,true,false) refreshes both the author and the stories.
            val diffs = payloads?.mapNotNull { it as? ProfileDiff }?.ifEmpty { null }
                ?: listOf(ProfileDiff.allChanged)
            var totalDiff = ProfileDiff.noChange
            diffs.forEach {
                totalDiff = totalDiff.merge(it)
            }
            if (totalDiff.authorChanged) {
                binding.playerUserInfoView.state =
                    UserBottomInfoState(item.author, showNearby = item.author.nearby())
            }

            if (totalDiff.profileChanged) {
                // The story adapter is created once per holder and then reused, with only its
                // items replaced.
                var adapter = binding.profilePager.adapter as? ProfileStoryAdapter
                if (adapter == null) {
                    adapter = ProfileStoryAdapter()
                    binding.profilePager.setAdapter(adapter)
                }
                adapter.replaceAll(item.stories())
                binding.indicator.setItemCount(item.stories.size)
            }
        }


    }

    /**
     * Unknown item kinds get 0, which onCreateViewHolder also turns into a profile card.
     */
    override fun getItemViewType(position: Int): Int {
        return when (getItem(position)) {
            is FeedProfile -> 1
            is NoMoreItem -> Int.MAX_VALUE
            else -> 0
        }
    }


    /**
     * Carried as a bind payload to say which parts of a FeedProfile changed.
     */
    data class ProfileDiff(
        val profileChanged: Boolean,
        val authorChanged: Boolean,
        val isReactedChanged: Boolean,
    ) {
        /**
         * Combines two diffs by OR-ing each flag, so a part counts as changed if either diff marks
         * it.
         */
        fun merge(other: ProfileDiff): ProfileDiff {
            return copy(
                profileChanged = profileChanged || other.profileChanged,
                authorChanged = authorChanged || other.authorChanged,
                isReactedChanged = isReactedChanged || other.isReactedChanged,
            )
        }

        /**
         * allChanged forces a full rebind. noChange is the starting value when folding payloads
         * with merge.
         */
        companion object {
            val allChanged = ProfileDiff(
                profileChanged = true,
                authorChanged = true,
                isReactedChanged = true
            )
            val noChange = ProfileDiff(
                profileChanged = false,
                authorChanged = false,
                isReactedChanged = false
            )
        }
    }

    /**
     * Shows the end-of-feed card. The image set at bind is drawn behind the overlay's own content.
     */
    class NoMoreViewHolder(
        private val overlayView: PlayerOverlayActionView,
        private val feedAdapter: ProfileFeedAdapter,
    ) : BaseViewHolder<Identifiable>(overlayView, feedAdapter) {

        private val backgroundImage = PDBImageView(itemContext)

        init {
            // The 12dp side margins match the 24dp subtracted from profile card widths.
            overlayView.layoutParams = RecyclerView.LayoutParams(-1, -1).apply {
                marginStart = DpConverter.dpToPx(12)
                marginEnd = DpConverter.dpToPx(12)
                bottomMargin = DpConverter.dpToPx(8)
            }
            overlayView.clipToRoundedOutlineDp(24)
            backgroundImage.setAdjustViewBounds(true)
            backgroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP)
            // Inserting at index 0 puts the image behind the overlay's existing children.
            overlayView.addView(backgroundImage, 0, FrameLayout.LayoutParams(-1, -1))


            // The first action goes to noMoreTrackBackClick and the second to noMoreToProfile.
            overlayView.setActionClickListeners({
                feedAdapter.noMoreTrackBackClick?.invoke()
            }, {
                feedAdapter.noMoreToProfile?.invoke()
            })
            overlayView.addActionTitle(
                itemContext.getString(string.irl_try_this),
                true
            )
            // 更改第二个按钮的样式
            overlayView.tvSecondaryAction.setTextColor(itemContext.getColorCompat(R.color.bg_02))
            overlayView.tvSecondaryAction.background = RoundedGradientDrawable(Color.WHITE, DpConverter.dpToPxF(24)).apply {
                applyFractionGradient(0.25f, 0.6f, "#FB9A71".toColorInt(), "#FBBF72".toColorInt())
            }
        }

        /**
         * The second text and the added action title depend on needTravelBack. With travel back,
         * the text is a symbol prefix plus the travel-back wording. Without it, the text is null.
         */
        override fun bindDataWithPayloads(data: Identifiable, position: Int, payloads: List<Any>?) {
            val d = data as NoMoreItem
            overlayView.setTexts(
                itemContext.getString(string.player_no_more_tick_tock_title),
                if (d.needTravelBack) {
                    overlayView.addActionTitle(itemContext.getString(string.common_or), true)
                    buildString {
                        append("\u21a9\ufe0f")
                        append(" ")
                        append(itemContext.getString(string.player_travel_back))
                    }
                } else {
                    overlayView.addActionTitle(itemContext.getString(string.irl_try_this), true)
                    null
                },
                itemContext.getString(string.wonder_chat)
            )
            // The image model is loaded into the background view through the adapter's
            // placeholderRequest.
            feedAdapter.placeholderRequest.load(d.imageModel)
                .into(backgroundImage)
        }
    }
}
