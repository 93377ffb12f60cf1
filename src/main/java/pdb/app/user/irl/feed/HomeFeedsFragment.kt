/*
 * Runs a vertical, page-by-page feed of profiles with stories under two tabs (Meet and Nearby).
 * Users can like, dislike, reply, rewind and report, each profile's audio track plays while its
 * page is shown, and full-screen overlay prompts can cover the feed. onViewCreated wires
 * everything: it collects the view model's feedListFlow, eventFlow and uiStateFlow, plus
 * user-context and preference flows, and calls initFeeds. The results drive the adapter, the
 * lazily built overlay views and the bottom sheets. Several pending fields and the locals
 * downPager and ignoreBack carry state between touch callbacks and page selection. overlayActions
 * is a queue of prompts in which the entry with the highest index is shown. Overlay views are
 * dropped in onDestroyView so that a new view builds them again.
 */
package pdb.app.user.irl.feed

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.text.Spanned
import android.text.SpannedString
import android.text.style.AbsoluteSizeSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.core.content.ContextCompat
import androidx.core.view.OneShotPreDrawListener
import androidx.core.view.get
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.safedk.android.utils.Logger
import github.leavesczy.matisse.Matisse
import github.leavesczy.matisse.MatisseContract
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.take
import pdb.app.base.common.PickImages
import pdb.app.base.router.Router
import pdb.app.base.ui.BaseActivity
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.ui.BaseFragment
import pdb.app.base.ui.BottomAction
import pdb.app.base.wigets.ArrowBubbleTextView
import pdb.app.base.wigets.PBDTextView
import pdb.app.billing.BillingSubscriberFragment
import pdb.app.billing.NearbyUnlockAll
import pdb.app.billing.PremiumUnlimitedRewinds
import pdb.app.common.UserContext
import pdb.app.common.rate.InAppRateSheet
import pdb.app.common.report.ReportRulesPickerSheet
import pdb.app.common.track.Track
import pdb.app.fundation.ActionAlertSheet
import pdb.app.repo.irl.IRLFeed
import pdb.app.repo.user.FeelingStatus
import pdb.app.repo.irl.IRLTrack
import pdb.app.repo.irl.Option
import pdb.app.repo.irl.preloadAudio
import pdb.app.user.R
import pdb.app.user.databinding.FragmentStoryFeedsBinding
import pdb.app.user.irl.BeFriendsView
import pdb.app.user.irl.HomeFeedsViewModel
import pdb.app.user.irl.IRLSwipeGuideView
import pdb.app.user.irl.PlayerOverlayActionView
import pdb.app.user.irl.PlayerStatusView
import pdb.app.user.irl.ProfileRewindSheet
import pdb.app.user.irl.editor.OpenStoryEditorAction
import pdb.app.user.irl.editor.widgets.StoryEditorDisplay
import pdb.app.user.irl.preference.IRLPreferenceSheet
import pdb.app.user.irl.preference.IRLPreferenceViewModel
import pdb.app.user.setting.CustomizeTabsActivity
import unnamed.AlertPopup
import unnamed.AppEventBus
import unnamed.RelationGuideToken
import unnamed.ResetFeedsEvent
import unnamed.AppTheme
import unnamed.EditorStoryItem
import unnamed.HomeTab
import unnamed.CacheType
import unnamed.cacheType
import unnamed.ProfileStory
import unnamed.ImageLoader
import unnamed.NearbyController
import unnamed.NearbyScreen
import unnamed.OnItemChildClickListener
import unnamed.OnItemClickListener
import unnamed.GenderOptionScreen
import unnamed.OverlayQueue
import unnamed.NotificationPermissionDialog
import unnamed.Prefs
import unnamed.ProfileFeed
import unnamed.ProfileFeedCallbacks
import unnamed.ProfileFeedEvent
import unnamed.ReportTargetType
import unnamed.RoundRectDrawable
import unnamed.IrlFeedViewModel
import unnamed.SystemBars
import unnamed.TextWeight
import unnamed.TypefaceColorSpan
import unnamed.ViewBindingDelegate
import unnamed.playerManager
import unnamed.bottomWithMargin
import unnamed.catchErrors
import unnamed.AppAlertDialog
import unnamed.LoadState
import unnamed.colorOf
import unnamed.currentTab
import unnamed.dp
import unnamed.dpF
import unnamed.dpToPx
import unnamed.fadeIn
import unnamed.fadeOut
import unnamed.gone
import unnamed.logEvent
import unnamed.doOnResume
import unnamed.selectTabAt
import unnamed.setRoundCorner
import unnamed.spToPx
import unnamed.resolveStoryDisplayModel
import unnamed.getColorCompat
import unnamed.toInt
import unnamed.withWeight
import pdb.app.base.R as BaseR
import pdb.app.wording.R as WordingR

/**
 * Acts as a home tab and as its own click listener: the action buttons send their clicks to
 * onClick, and adapter child clicks go to onItemChildClick.
 */
class HomeFeedsFragment :
    BaseFragment<HomeFeedsViewModel>(
        R.layout.fragment_story_feeds,
        HomeFeedsViewModel::class.java,
        true
    ),
    HomeTab,
    OnItemChildClickListener,
    View.OnClickListener,
    View.OnLongClickListener {

    /**
     * One queued prompt for the nearby overlay. The id identifies the entry (adding the same id
     * again replaces it) and also selects the branch in checkOverlayDisplay. The index orders
     * entries: the list is sorted ascending and the last entry is shown, so the highest index wins
     * and equal indexes keep their insertion order.
     */
    data class OverlayAction(
        val id: String,
        val index: Int = 0,
        val payload: Any? = null
    ) {
        companion object
    }

    /**
     * Built from requireView, so it is usable only between onViewCreated and onDestroyView; that
     * is why many methods check view for null before touching it.
     */
    internal val binding: FragmentStoryFeedsBinding by ViewBindingDelegate {
        FragmentStoryFeedsBinding.bind(it.requireView())
    }

    /**
     * Receives the result of the single-item Matisse picker opened from the input panel.
     * pendingMedia holds the story that was on screen when the picker opened. It is read and
     * cleared first, so a later result cannot reuse it. Nothing is saved when the list is empty,
     * the fragment has no context, or no story was captured. Otherwise the first item's uri goes
     * to saveStoryImage together with the pager's current position.
     */
    private val mediaPickerLauncher =
        registerForActivityResult(MatisseContract()) { mediaList ->
            val storyItem = pendingMedia
            pendingMedia = null
            if (mediaList.isNotEmpty()) {
                val currentContext = context ?: return@registerForActivityResult
                if (storyItem == null) {
                    return@registerForActivityResult
                }
                viewModel.saveStoryImage(
                    currentContext,
                    ProfileStory(storyItem.story, storyItem.uid()),
                    mediaList.first().uri,
                    binding.feedsPager.currentItem
                )
            }
        }

    /**
     * Does the same for the PickImages contract. pendingMedia is cleared before any early return,
     * so a null or empty result still drops the captured story.
     */
    private val imagePickerLauncher =
        registerForActivityResult(PickImages()) { pickedUris ->
            val storyItem = pendingMedia
            pendingMedia = null
            val selectedUri = pickedUris?.firstOrNull() ?: return@registerForActivityResult
            val currentContext = context ?: return@registerForActivityResult
            if (storyItem == null) {
                return@registerForActivityResult
            }
            viewModel.saveStoryImage(
                currentContext,
                ProfileStory(storyItem.story, storyItem.uid()),
                selectedUri,
                binding.feedsPager.currentItem
            )
        }

    /**
     * Lazy, so the view model is fetched only the first time the nearbyViewModel getter is read.
     */
    private val nearbyViewModelLazy =
        lazy { getViewModel(NearbyViewModel::class.java, true) as NearbyViewModel }

    private val preferenceViewModelLazy =
        lazy { getViewModel(IRLPreferenceViewModel::class.java, true) as IRLPreferenceViewModel }

    /**
     * Given two callbacks. The first reloads nearby users with the force flag. The second re-runs
     * setCurrentPosition for Nearby, but only while Nearby is the selected tab, so the player
     * layers stay hidden.
     */
    private val locationPermissionRequester = NearbyController(
        this,
        { nearbyViewModel.loadUsers(true) },
        {
            if (binding.tabLayout.currentTab()?.id == R.id.tabNearby) {
                setCurrentPosition(R.id.tabNearby)
            }
        }
    )

    /**
     * The story that an image picked from the input panel will be attached to; both picker results
     * consume it.
     */
    private var pendingMedia: EditorStoryItem? = null

    private var feedAdapter: ProfileFeedAdapter? = null

    /**
     * Set to true when the match-level chip is tapped. The next onVisibilityChanged(true) acts on
     * it, and then it is always reset to null.
     */
    private var pendingMatchLevelClick: Boolean? = null

    /**
     * The page to return to after jumping to a profile picked in the rewind sheet;
     * setResumePosition prefers it over advancing by one.
     */
    private var resumePosition: Int? = null

    private var pendingSwitchPosition: Int? = null

    private var inputPanel: InputPanel? = null

    /**
     * Updated only when a scroll settles exactly on a page, never during the drag.
     */
    private var currentPosition: Int = 0

    /**
     * A tab id, not a page index. It is stored when setCurrentPosition runs before the view
     * exists, and onResume replays it.
     */
    private var pendingPosition: Int? = null

    private var swipeGuideView: IRLSwipeGuideView? = null

    /**
     * The delayed job that shows the swipe guide. The adapter's swipe callback cancels it and sets
     * it to null.
     */
    private var swipeGuideJob: Job? = null

    private var pulseAnimator: Animator? = null

    private var primaryOverlay: PlayerOverlayActionView? = null

    private var storyEditorDisplay: StoryEditorDisplay? = null

    private var nearbyOverlay: PlayerOverlayActionView? = null

    /**
     * Kept sorted by index in ascending order; checkOverlayDisplay renders only the last entry.
     */
    private val overlayActions = ArrayList<OverlayAction>()

    private var beFriendsView: BeFriendsView? = null

    /**
     * Lazy because the queue needs requireContext, which is not available while the fragment is
     * being constructed.
     */
    private val overlayQueue = lazy {
        OverlayQueue(requireContext(), {}, {})
    }

    private var playerStatusView: PlayerStatusView? = null

    /**
     * Loaded from the per-user "irlLiked" preference in onViewCreated, then increased and saved
     * again on each onStoryLike.
     */
    private var likeCount: Int = 0

    private var needsReload: Boolean = false

    /**
     * Observed by the Compose nearby screen; setCurrentPosition sets it when the Meet or Nearby
     * tab is applied.
     */
    private val isNearbyTabSelected = MutableLiveData(false)

    internal val nearbyViewModel: NearbyViewModel
        get() = nearbyViewModelLazy.value

    private val preferenceViewModel: IRLPreferenceViewModel
        get() = preferenceViewModelLazy.value

    /**
     * ViewPager2's first child is its internal RecyclerView, and the holder is looked up by layout
     * position. The result is null when that page is not laid out or holds some other holder type.
     */
    fun getViewHolderAt(position: Int): ProfileFeedAdapter.ProfileFeedViewHolder? {
        return (binding.feedsPager[0] as RecyclerView)
            .findViewHolderForLayoutPosition(position) as? ProfileFeedAdapter.ProfileFeedViewHolder
    }

    /**
     * The view check comes first because binding calls requireView.
     */
    fun getCurrentViewHolder(): ProfileFeedAdapter.ProfileFeedViewHolder? {
        if (view == null) {
            return null
        }
        return getViewHolderAt(binding.feedsPager.currentItem)
    }

    /**
     * Returns true only when likeCount is above 4 and isRewindLimited also reports a limit. With
     * four or fewer likes, isRewindLimited is never reached, so its alert sheet cannot appear.
     * Example: with likeCount 5, a non-pro user who has no stories gets true and sees the sheet.
     * The reaction and reply buttons stop on a true result.
     */
    private fun isRewindLimitReached(): Boolean {
        val currentUserAge = UserContext.current().ensureUserInfo().value?.age()
        return likeCount > 3 &&
            likeCount > 4 &&
            isRewindLimited()
    }

    /**
     * Acts only while the input panel is showing. It hides the panel and disables backCallback, so
     * the next back press goes to the default handling.
     */
    override fun onBackPressed() {
        if (inputPanel?.visibility == View.VISIBLE) {
            inputPanel?.hide()
            backCallback.isEnabled = false
        }
    }

    override fun onKeyboardChanged(position: Int, hasFocus: Boolean) {
        super.onKeyboardChanged(position, hasFocus)
        inputPanel?.onKeyboardChanged(position, hasFocus)
    }

    override fun onNavBarChanged(rootBottom: Int) {
        super.onNavBarChanged(rootBottom)
        // Navigation bar changes can move the top bar, so the preference tip check is deferred to
        // the next pre-draw.
        scheduleLayoutRefresh()
    }

    override fun onVisibilityChanged(isVisible: Boolean) {
        super.onVisibilityChanged(isVisible)
        if (isVisible) {
            // pagerHeightData is shared through the adapter's companion object. While it is unset
            // or zero, the pager height minus 16dp is published on the next pre-draw. Example: an
            // 800px pager at density 3 publishes 800 - 48 = 752.
            if (view != null && (ProfileFeedAdapter.pagerHeightData.value ?: 0) <= 0) {
                val feedsPager = binding.feedsPager
                OneShotPreDrawListener.add(feedsPager) {
                    ProfileFeedAdapter.pagerHeightData.value = feedsPager.height - dp(16)
                }
            }
            val currentActivity = activity
            if (currentActivity != null) {
                SystemBars.setLightStatusBar(currentActivity, false)
            }
            // Counts a view of the profile now showing and, unless muted, continues its looping
            // track. A preloaded track is resumed; any other track is started from its url.
            getCurrentProfile()?.let { profile ->
                viewModel.recordStoryView(profile.user.id, binding.feedsPager.currentItem)
                if (IRLTrack.volumeMuted.value != true) {
                    val playbackUrl = profile.track?.url
                    if (playbackUrl != null) {
                        if (playerManager().isPreloaded(playbackUrl)) {
                            playerManager().resume(playbackUrl)
                        } else {
                            playerManager().play(Uri.parse(playbackUrl), playWhenReady = true, looping = true)
                        }
                    }
                }
            }
            if (needsReload) {
                needsReload = false
                disablePagerInput()
            }
            val feedItemCount = feedAdapter?.itemCount ?: 0
            val currentItem = binding.feedsPager.currentItem
            // Asks for more feeds when fewer than three pages remain past the current one.
            // Example: 10 items at position 8 leaves 2, which triggers loadFeeds.
            if (feedItemCount - currentItem < 3) {
                viewModel.loadFeeds()
            }
            // After a match-level tap, pager input is enabled again and the holder's overlay is
            // shown, unless it has nothing to show, in which case it is hidden.
            if (pendingMatchLevelClick == true) {
                binding.feedsPager.isUserInputEnabled = true
                val viewHolder = getCurrentViewHolder()
                val topInfoLayout = viewHolder?.overlayActionView
                if (topInfoLayout != null) {
                    topInfoLayout.setVisibleState(true)
                    if (!topInfoLayout.isNotEmpty()) {
                        topInfoLayout.visibility = View.GONE
                    }
                }
            }
            pendingMatchLevelClick = null
            scheduleLayoutRefresh()
        } else {
            // When hidden, the story indicator and the current profile's track are both paused.
            getCurrentViewHolder()?.indicatorController?.pause()
            val playbackUrl = getCurrentProfile()?.track?.url
            if (playbackUrl != null) {
                playerManager().pause(playbackUrl)
            }
        }
    }

    /**
     * Reads the item just before the current page; the safe cast turns any item that is not a
     * ProfileFeed into null.
     */
    private fun getPreviousProfile(): ProfileFeed? {
        view ?: return null
        val itemView = feedAdapter?.getItemAt(binding.feedsPager.currentItem - 1)
        return itemView as? ProfileFeed
    }

    fun getCurrentProfile(): ProfileFeed? {
        view ?: return null
        val itemView = feedAdapter?.getItemAt(binding.feedsPager.currentItem)
        return itemView as? ProfileFeed
    }

    /**
     * Flips the shared mute flag and saves the new value under a key that includes the current
     * user id. On unmute, the current track is resumed if it was preloaded and started otherwise.
     * Muting does not pause the track here; the icon follows through the volumeMuted observer.
     */
    private fun toggleVolumeMute() {
        val isMuted = IRLTrack.volumeMuted.value ?: false
        IRLTrack.setVolumeMuted(!isMuted)
        Prefs.putBoolean(
            "IRLVolumeMuted" + UserContext.currentUserId(),
            IRLTrack.volumeMuted.value == true
        )
        if (IRLTrack.volumeMuted.value != true) {
            val playbackUrl = getCurrentProfile()?.track?.url
            if (playbackUrl != null) {
                if (playerManager().isPreloaded(playbackUrl)) {
                    playerManager().resume(playbackUrl)
                } else {
                    playerManager().play(Uri.parse(playbackUrl), playWhenReady = true, looping = true)
                }
            }
        }
    }

    /**
     * Decides where the feed goes after an action. If resumePosition is set and still within the
     * item count, the pager jumps back to it without animation and clears it. Otherwise it clears
     * resumePosition and advances one page if one exists. Example: after rewinding from 7 to 3, a
     * like on 3 returns to 7, not 4. Needs feedAdapter, so it must run after onViewCreated.
     */
    private fun setResumePosition(fromSwipe: Boolean = true) {
        val resumedPosition = resumePosition
        if (resumedPosition != null && resumedPosition < feedAdapter!!.itemCount) {
            binding.feedsPager.setCurrentItem(resumedPosition, false)
            resumePosition = null
            return
        }
        resumePosition = null
        val nextPosition = binding.feedsPager.currentItem + 1
        val totalItems = feedAdapter!!.itemCount
        if (nextPosition < totalItems) {
            if (fromSwipe) {
                // pendingSwitchPosition records the target only for moves that come from a swipe
                // or action; callers pass false for the overlay's "view next" button.
                pendingSwitchPosition = nextPosition
            }
            binding.feedsPager.setCurrentItem(nextPosition, false)
        }
    }

    /**
     * Does nothing on the first page, where previousPosition would be -1.
     */
    private fun rewindToPrevious(fromSwipe: Boolean = true) {
        val previousPosition = binding.feedsPager.currentItem - 1
        if (previousPosition >= 0) {
            if (fromSwipe) {
                pendingSwitchPosition = previousPosition
            }
            binding.feedsPager.setCurrentItem(previousPosition, false)
        }
    }

    /**
     * Takes a tab id. Without a view the id is deferred and onResume replays it. Nearby hides the
     * player, the reaction animation and the action row, and disables the rewind button; Meet
     * restores them. Any other id only clears pendingPosition.
     */
    internal fun setCurrentPosition(position: Int) {
        if (view == null) {
            pendingPosition = position
            return
        }
        pendingPosition = null
        if (position == R.id.tabNearby) {
            binding.playerTouchParent.visibility = View.INVISIBLE
            binding.reactionAnimView.visibility = View.INVISIBLE
            binding.actionLayout.visibility = View.INVISIBLE
            setAlphaAndEnabled(binding.ivRewind, enabled = false)
            isNearbyTabSelected.value = true
        } else if (position == R.id.tabMeet) {
            setAlphaAndEnabled(binding.ivRewind, enabled = true)
            isNearbyTabSelected.value = false
            binding.playerTouchParent.visibility = View.VISIBLE
            binding.reactionAnimView.visibility = View.VISIBLE
            binding.actionLayout.visibility = View.VISIBLE
        }
    }

    private fun setAlphaAndEnabled(view: View, enabled: Boolean) {
        // An alpha of 0 hides the view but keeps its space in the layout, unlike GONE.
        view.alpha = if (enabled) 1.0f else 0.0f
        view.isEnabled = enabled
    }

    private fun updateLocationPermission() {
        // Writes true when either the fine or the coarse location permission is granted. It is
        // refreshed on view creation, on resume and on every AppEventBus event.
        getLocationLiveData().value = ContextCompat.checkSelfPermission(
            requireContext(),
            Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Built on first use as a full-size child of the root: below the top bar (55dp plus the status
     * bar), with 12dp side margins and rounded corners. The blocked swipe-down path reuses it
     * until onDestroyView drops it.
     */
    private fun getPrimaryOverlay(): PlayerOverlayActionView {
        if (primaryOverlay == null) {
            val overlay = PlayerOverlayActionView(requireContext())
            val layoutParams = FrameLayout.LayoutParams(-1, -1).apply {
                bottomMargin = dp(8)
                topMargin = dp(55) + SystemBars.statusBarHeight()
                marginStart = dp(12)
                marginEnd = dp(12)
            }
            addOverlayView(overlay, layoutParams = layoutParams)
            overlay.setRoundCorner(24)
            primaryOverlay = overlay
        }
        return primaryOverlay!!
    }

    /**
     * True is used by the gender and LGBTQ popups. It shows the gender title, removes the pager
     * from layout (GONE), and makes the options button invisible so it still takes its space.
     */
    private fun setBottomPaddingPlaceholder(show: Boolean) {
        binding.tvIrlGenderTitle.visibility = if (show) View.VISIBLE else View.GONE
        binding.ivOptions.visibility = if (show) View.INVISIBLE else View.VISIBLE
        binding.feedsPager.visibility = if (show) View.GONE else View.VISIBLE
    }

    /**
     * Added at child index 2, so views added later are drawn above it. It is flagged as a preview
     * and then reused by updateStoryEditor.
     */
    private fun getStoryEditorDisplay(): StoryEditorDisplay {
        if (storyEditorDisplay == null) {
            val display = StoryEditorDisplay(requireContext())
            storyEditorDisplay = display
            display.setPreviewFlag(true)
            display.setRoundCorner(24)
            val layoutParams = FrameLayout.LayoutParams(-1, -1).apply {
                topMargin = dp(55) + SystemBars.statusBarHeight()
                marginStart = dp(12)
                marginEnd = dp(12)
            }
            addOverlayView(display, 2, layoutParams)
        }
        return storyEditorDisplay!!
    }

    /**
     * A null profile hides the preview. Otherwise the preview is created if needed, and the user
     * is bound and page 0 shown only when setStories reports true.
     */
    private fun updateStoryEditor(profile: IRLFeed?) {
        if (profile == null) {
            storyEditorDisplay?.visibility = View.GONE
            return
        }
        getStoryEditorDisplay()
        if (storyEditorDisplay?.setStories(profile.stories()) == true) {
            storyEditorDisplay?.bindUser(profile.user, profile.track, true)
            storyEditorDisplay?.showPage(0)
        }
    }

    /**
     * The same frame as the primary overlay but with its blur hidden. It hosts whichever
     * overlayActions entry is on top.
     */
    private fun getNearbyOverlay(): PlayerOverlayActionView {
        if (nearbyOverlay == null) {
            val overlay = PlayerOverlayActionView(requireContext())
            val layoutParams = FrameLayout.LayoutParams(-1, -1).apply {
                bottomMargin = dp(8)
                topMargin = dp(55) + SystemBars.statusBarHeight()
                marginStart = dp(12)
                marginEnd = dp(12)
            }
            addOverlayView(overlay, layoutParams = layoutParams)
            overlay.blurView.visibility = View.GONE
            overlay.setRoundCorner(24)
            nearbyOverlay = overlay
        }
        return nearbyOverlay!!
    }

    /**
     * The loading and error panel shown while feeds first load; its retry button forces a reload
     * with loadFeeds(true).
     */
    private fun getPlayerStatusView(): PlayerStatusView {
        if (playerStatusView == null) {
            val statusView = PlayerStatusView(requireContext())
            // Swallow clicks so they do not reach the pager below
            statusView.setOnClickListener { }
            statusView.setBackgroundResource(BaseR.color.window_bg)
            val layoutParams = FrameLayout.LayoutParams(-1, -1).apply {
                topMargin = dp(55) + SystemBars.statusBarHeight()
                marginStart = dp(12)
                marginEnd = dp(12)
                bottomMargin = dp(8)
            }
            addOverlayView(statusView, layoutParams = layoutParams)
            statusView.setRoundCorner(24)
            statusView.onErrorRetryClick = {
                viewModel.loadFeeds(true)
            }
            playerStatusView = statusView
        }
        return playerStatusView!!
    }

    /**
     * True when the primary overlay has never been built or is not visible. Page selection and the
     * delayed tips check this before they start anything.
     */
    private fun isOverlayHidden(): Boolean {
        val overlayView = primaryOverlay
        return overlayView == null || overlayView.visibility != View.VISIBLE
    }

    /**
     * Pauses the indicator now and again inside the doOnResume callback, where pager input is also
     * switched off.
     */
    private fun disablePagerInput() {
        getCurrentViewHolder()?.indicatorController?.pause()
        viewLifecycleOwner.lifecycle.doOnResume(true) {
            binding.feedsPager.isUserInputEnabled = false
            getCurrentViewHolder()?.indicatorController?.pause()
        }
    }

    /**
     * A centered, wrap-height card with 68dp on both sides. When it is dismissed and the view
     * still exists, the feed moves on through setResumePosition.
     */
    private fun getBeFriendsView(): BeFriendsView {
        val existingView = beFriendsView
        if (existingView != null) {
            return existingView
        }
        val friendsView = BeFriendsView(requireContext())
        beFriendsView = friendsView
        val layoutParams = FrameLayout.LayoutParams(-1, -2).apply {
            gravity = Gravity.CENTER
            marginStart = dp(68)
            marginEnd = marginStart
        }
        addOverlayView(friendsView, layoutParams = layoutParams)
        friendsView.onDismiss = {
            if (view != null) {
                setResumePosition()
            }
        }
        return friendsView
    }

    private fun showReportedAlert() {
        val alertPopup = AlertPopup(
            requireContext(),
            getString(WordingR.string.player_reported_title),
            icon = R.drawable.img_alert_report
        )
        alertPopup.setActions(
            arrayOf(
                AlertPopup.Action(
                    0,
                    getString(WordingR.string.common_got_it),
                    colorOf(BaseR.color.gray_02),
                    background = 0
                )
            )
        ).show()
    }

    /**
     * An index of -1 appends the view on top. nearbyView is then brought to the front, so the
     * Compose nearby screen stays above every overlay added this way.
     */
    private fun addOverlayView(
        overlayView: View,
        index: Int = -1,
        layoutParams: FrameLayout.LayoutParams
    ) {
        binding.root.addView(overlayView, index, layoutParams)
        binding.nearbyView.bringToFront()
    }

    /**
     * Runs on the next pre-draw of the root and shows the preference tip only if the root is
     * actually on screen at that point.
     */
    private fun scheduleLayoutRefresh() {
        val rootView = view ?: return
        OneShotPreDrawListener.add(rootView) {
            if (rootView.isShown) {
                showPreferenceTip()
            }
        }
    }

    /**
     * Any exception while reading the user config counts as false, so emoji voting stays enabled.
     */
    private fun disableEmojiVote(): Boolean {
        return try {
            UserContext.current().userConfigState.value.irlSettings?.disableEmojiVote == true
        } catch (_: Throwable) {
            false
        }
    }

    /**
     * Either the per-user key or the global key counts as seen. The adapter's swipe callback
     * writes only the global key.
     */
    private fun hasSeenSwipeGuide(): Boolean {
        return Prefs.getBoolean(UserContext.userKey("IRLSwipeGuideDone")) ||
            Prefs.getBoolean("IRLSwipeGuideDone")
    }

    /**
     * Cancels any earlier pending job, so at most one guide waits at a time. After 3 seconds it
     * checks again, because a swipe during the wait marks the guide as done. The first time, the
     * guide is added inside playerTouchParent; after that, the existing view fades back in.
     */
    private fun showSwipeGuide() {
        if (hasSeenSwipeGuide()) {
            return
        }
        swipeGuideJob?.cancel()
        swipeGuideJob = launch {
            delay(3000L)
            if (hasSeenSwipeGuide()) {
                return@launch
            }
            if (swipeGuideView == null) {
                val touchParent = binding.playerTouchParent
                val guideView = IRLSwipeGuideView(requireContext())
                swipeGuideView = guideView
                guideView.setRoundCorner(24)
                val layoutParams = FrameLayout.LayoutParams(-1, -1).apply {
                    topMargin = dp(8)
                    marginStart = dp(12)
                    marginEnd = dp(12)
                    bottomMargin = dp(8)
                }
                touchParent.addView(guideView, layoutParams)
            } else {
                swipeGuideView?.fadeIn()
            }
        }
    }

    private fun setReactedState(isReacted: Boolean) {
        // The reaction icon's reacted state and the glow's enabled flag always change together.
        binding.ivReaction.reacted = isReacted
        binding.bgReactionLight.isEnabled = isReacted
    }

    override fun selectSecondTab() {
        // runCatching absorbs any failure, for example when the view is gone or the second tab
        // does not exist.
        runCatching { binding.tabLayout.selectTabAt(1) }
    }

    override fun onHomeTabReselected() {
    }

    /**
     * Opens a sheet with a title cell and two actions. Block and report each act on the current
     * profile and then advance the feed; report also opens the rules picker for that user id.
     */
    private fun showBlockSheetOptions() {
        BottomAction.create(
            arrayOf(
                BottomAction.ActionGroup(
                    arrayOf<BottomAction.CellItem>(
                        BottomAction.TextCell(
                            id = 0,
                            text = getString(WordingR.string.irl_story_report_block_title),
                            textColor = colorOf(BaseR.color.gray_04)
                        ),
                        BottomAction.ButtonCell(
                            id = BaseR.id.common_block,
                            text = getString(WordingR.string.irl_block_hide_profile),
                            textColor = colorOf(BaseR.color.sematic_error),
                            showDivider = true
                        ),
                        BottomAction.ButtonCell(
                            id = BaseR.id.common_report,
                            text = getString(WordingR.string.common_report),
                            textColor = colorOf(BaseR.color.sematic_error),
                            showDivider = true
                        )
                    )
                ),
                BottomAction.createCancelGroup(requireContext())
            ),
            clickListener = { clickedView ->
                when (clickedView.id) {
                    BaseR.id.common_block -> {
                        getCurrentProfile()?.let { profile ->
                            viewModel.blockUser(profile)
                            setResumePosition()
                        }
                    }

                    BaseR.id.common_report -> {
                        getCurrentProfile()?.let { profile ->
                            ReportRulesPickerSheet.show(
                                parentFragmentManager,
                                ReportTargetType.USER,
                                profile.user.id
                            )
                            setResumePosition()
                        }
                    }
                }
            }
        ).show(parentFragmentManager, "BottomAction")
    }

    /**
     * The target profile is captured when the sheet opens, so a page change before confirming does
     * not change who is reported. Cancel does nothing.
     */
    private fun showReportBlockSheet(targetProfile: ProfileFeed) {
        BottomAction.create(
            arrayOf(
                BottomAction.ActionGroup(
                    arrayOf<BottomAction.CellItem>(
                        BottomAction.ButtonCell(
                            id = BaseR.id.common_ok,
                            text = getString(WordingR.string.chat_report_block),
                            textColor = colorOf(BaseR.color.sematic_error)
                        )
                    )
                ),
                BottomAction.createCancelGroup(requireContext(), colorOf(BaseR.color.gray_01))
            ),
            clickListener = { clickedView ->
                if (clickedView.id == BaseR.id.common_ok) {
                    viewModel.reportBlock(targetProfile)
                }
            }
        ).show(parentFragmentManager, "BottomAction")
    }

    /**
     * Shown when a reply is rejected for bad words. Any action, whatever its id, reopens the input
     * panel with the rejected text for the current feed and its current story. backCallback is
     * enabled so that back closes the panel.
     */
    private fun showEditAlert(content: String) {
        AlertPopup(
            requireContext(),
            getString(WordingR.string.alert_are_you_sure),
            getString(WordingR.string.profile_reply_bad_word_alert_content),
            onClick = { _ ->
                val feed = feedAdapter?.getItem(binding.feedsPager.currentItem) as? ProfileFeed
                if (feed != null) {
                    val panel = binding.inputPanel
                    panel.bind(feed, getCurrentViewHolder()?.currentStory?.let { ProfileStory(it.story, it.uid()) }, lifecycle, content)
                    panel.show(lifecycle)
                    backCallback.isEnabled = true
                }
            }
        ).setActions(
            arrayOf(
                AlertPopup.Action(
                    BaseR.id.common_ok,
                    getString(WordingR.string.edit_message)
                )
            )
        ).show()
    }

    private fun getOverlayQueue(): OverlayQueue {
        return overlayQueue.value
    }

    internal fun getLocationLiveData(): MutableLiveData<Boolean> {
        return nearbyViewModel.refreshing
    }

    /**
     * Skipped when there is no view or Prefs.hasShown reports the per-user key. The bubble is
     * added to the root's list so hideArrowBubbles can clear it. It sits at the end side just
     * below the top bar, with its arrow at the end (ratio 1).
     */
    private fun showPreferenceTip() {
        if (view == null || Prefs.hasShown(UserContext.userKey("irlPreferenceTips"))) {
            return
        }
        val arrowBubbleTextView = ArrowBubbleTextView(requireContext())
        binding.root.arrowBubbleTextViews.add(arrowBubbleTextView)
        arrowBubbleTextView.textView.setText(WordingR.string.irl_preference_popper_tips)
        arrowBubbleTextView.arrowOffsetRatio = 1f
        val layoutParams = FrameLayout.LayoutParams(-2, -2).apply {
            gravity = Gravity.END
            topMargin = binding.feedTopBar.bottomWithMargin()
            marginEnd = dp(16)
        }
        addOverlayView(arrowBubbleTextView, layoutParams = layoutParams)
    }

    fun hideArrowBubbles() {
        binding.root.clearArrowBubbleTextViews()
    }

    private fun showRelationGuide() {
        // Only for a level-1 compatibility relation when the per-user relation-guide flag is
        // unset. It takes a snapshot pair from the current holder, stopping if none is available.
        // It then publishes a fragment result "irlRelationGuide" holding both snapshot items and,
        // when present, the four-letter jump link. It does not write the flag here.
        val isLevelOne = getCurrentProfile()?.user?.compatibilityRelation()?.level == 1
        if (isLevelOne && !Prefs.getBoolean("IRLRelationGuideShow:" + UserContext.currentUserId())) {
            val relationGuide = getCurrentViewHolder()?.captureUserInfoSnapshot() ?: return
            val fragmentManager = parentFragmentManager
            val bundle = Bundle()
            bundle.putParcelable("bitmap", relationGuide.first as Parcelable?)
            bundle.putParcelable("codee", relationGuide.second as Parcelable?)
            getCurrentProfile()?.user?.fourLetter()?.jumpLink?.let { jumpLink ->
                bundle.putString("deeplinkUrl", jumpLink)
            }
            fragmentManager.setFragmentResult("irlRelationGuide", bundle)
        }
    }

    /**
     * Returns whether a bubble was added. The delayed page job shows the rewind tip only when this
     * returns false, so the two tips never appear from the same page settle.
     */
    private fun showReplyTip(): Boolean {
        if (view == null || Prefs.hasShown(UserContext.userKey("irlReplyTips"))) {
            return false
        }
        val arrowBubbleTextView = ArrowBubbleTextView(requireContext())
        binding.root.arrowBubbleTextViews.add(arrowBubbleTextView)
        arrowBubbleTextView.textView.setText(WordingR.string.irl_reply_popper_tips)
        arrowBubbleTextView.arrowGravity = Gravity.BOTTOM
        arrowBubbleTextView.arrowOffsetRatio = 0.5f
        val layoutParams = FrameLayout.LayoutParams(-2, -2).apply {
            gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            bottomMargin = dp(104)
        }
        addOverlayView(arrowBubbleTextView, layoutParams = layoutParams)
        return true
    }

    /**
     * Gated the same way as the other tips, under its own key; it sits 56dp from the end instead
     * of 16dp.
     */
    private fun showRewindTip() {
        if (view == null || Prefs.hasShown(UserContext.userKey("irlRewindsTips"))) {
            return
        }
        val arrowBubbleTextView = ArrowBubbleTextView(requireContext()).apply {
            arrowOffsetRatio = 1f
        }
        binding.root.arrowBubbleTextViews.add(arrowBubbleTextView)
        arrowBubbleTextView.textView.setText(WordingR.string.irl_rewind_popper_tips)
        val layoutParams = FrameLayout.LayoutParams(-2, -2).apply {
            gravity = Gravity.END
            topMargin = binding.feedTopBar.bottomWithMargin()
            marginEnd = dp(56)
        }
        addOverlayView(arrowBubbleTextView, layoutParams = layoutParams)
    }

    // Returns true when the like has to be blocked until the user completes the profile
    private fun isRewindLimited(): Boolean {
        // Missing user info counts as limited, without any sheet. A pro user is never limited. A
        // non-pro user who has at least one story is unlimited unless both autoVerified and
        // manualVerified are exactly false. Example: two stories with autoVerified null gives null
        // != false, which is true, so the result is false. Every limited case reached past these
        // checks shows the alert sheet, whose action handler is empty. Requires the
        // IrlFeedViewModel attachment made in onViewCreated.
        val currentUser = UserContext.current().ensureUserInfo().value ?: return true
        if (currentUser.isProUser()) {
            return false
        }
        if (UserContext.current().getAttachment(IrlFeedViewModel::class.java)!!.storyCount > 0) {
            if (currentUser.autoVerified != false || currentUser.manualVerified != false) {
                return false
            }
        }
        ActionAlertSheet.show(
            parentFragmentManager,
            ActionAlertSheet.Style(
                imageModel = BaseR.drawable.img_irl_limit_emoji,
                title = AnnotatedString(getString(WordingR.string.birth_edit_profile_no_face_title)),
                subtitle = AnnotatedString(getString(WordingR.string.birth_edit_profile_no_face_content)),
                actions = listOf(
                    ActionAlertSheet.Action(
                        BaseR.id.common_ok,
                        AnnotatedString(getString(WordingR.string.irl_no_photo_like_alert_add_action)),
                        Color(colorOf(BaseR.color.gray_02))
                    )
                ),
                cancelByOutsize = true
            )
        ) { }
        return true
    }

    private fun onSendText(panel: InputPanel, input: CharSequence): Boolean {
        // Returns true without sending when no holder or story is current. For replies other than
        // Boom, notification permission is requested first; if the activity has no permission
        // launcher it returns false and sends nothing. The reply type comes from the inputPanel
        // field and defaults to Normal.
        val targetViewHolder = getViewHolderAt(binding.feedsPager.currentItem) ?: return true
        val storyItem = targetViewHolder.currentStory ?: return true
        if (panel.replyType != InputPanel.ReplyType.Boom) {
            val currentContext = requireContext()
            val permissionLauncher =
                (requireActivity() as? BaseActivity)?.permissionLauncher ?: return false
            NotificationPermissionDialog.requestNotify(currentContext, permissionLauncher = permissionLauncher)
        }
        viewModel.replyToStory(
            ProfileStory(storyItem.story, storyItem.uid()),
            input.toString(),
            binding.feedsPager.currentItem,
            inputPanel?.replyType ?: InputPanel.ReplyType.Normal
        )
        return true
    }

    private fun onInputVisibilityChanged(visible: Boolean) {
        // The current story's indicator pauses while the input panel is visible and resumes when
        // it hides; backCallback follows the same visibility.
        val currentViewHolder = getViewHolderAt(binding.feedsPager.currentItem)
        if (currentViewHolder != null) {
            if (visible) {
                currentViewHolder.indicatorController.pause()
            } else {
                currentViewHolder.indicatorController.resume()
            }
        }
        backCallback.isEnabled = visible
    }

    /**
     * Premium users go straight back one page. Everyone else gets the unlimited-rewinds billing
     * sheet, and the event is tracked.
     */
    fun onRewindClick() {
        if (UserContext.isPremium()) {
            rewindToPrevious()
        } else {
            BillingSubscriberFragment.show(parentFragmentManager, PremiumUnlimitedRewinds())
            Track.premiumShow("irl_rewind")
        }
    }

    private fun onPlayerTap() {
        // Scrolls the current page to the top of its more-info section, clamped so the offset is
        // never negative.
        getCurrentViewHolder()?.let { viewHolder ->
            viewHolder.scrollRoot.scrollTo(0, viewHolder.moreInfoView.top.coerceAtLeast(0))
        }
    }

    private fun onFeedsChanged() {
        // Scrolls past the profile pager's measured height.
        getCurrentViewHolder()?.let { viewHolder ->
            viewHolder.scrollRoot.scrollTo(0, viewHolder.profilePager.measuredHeight)
        }
    }

    private fun onTabUp() {
        showSwipeGuide()
    }

    private fun onPlayingChanged(isMuted: Boolean?) {
        // Observer for the shared mute flag; it updates the current page's mute icon using the
        // observed value and the current track url.
        val playbackUrl = getCurrentProfile()?.track?.url
        val muteIcon = getCurrentViewHolder()?.volumeMuteView
        if (muteIcon != null) {
            ProfileFeedAdapter.updateVolumeIcon(muteIcon, isMuted!!, playbackUrl)
        }
    }

    private fun openUserCenter(view: View) {
        Router.toUserCenter()
    }

    private fun openProfileSettings() {
        Router.toUserProfileSetting()
    }

    private fun showMatchLevelOverlay(show: Boolean) {
        // Hides the overlay when showing was asked for but the current feed has no compatibility
        // relation; in every other case it is visible, with its state set to show.
        val viewHolder = getCurrentViewHolder() ?: return
        val overlay = viewHolder.getOrCreateOverlayActionView()
        overlay.visibility =
            if (show && viewHolder.currentFeedItem?.user?.compatibilityRelation() == null) View.GONE else View.VISIBLE
        overlay.setVisibleState(show)
    }

    internal fun addOverlayAction(action: OverlayAction) {
        // Replaces an entry with the same id in place, so each id appears at most once, then sorts
        // and redraws. Example: meTime, then guideCountIn, both with index 0, keep that order, and
        // guideCountIn is shown.
        val existingIndex = overlayActions.indexOfFirst { it.id == action.id }
        if (existingIndex >= 0) {
            overlayActions[existingIndex] = action
        } else {
            overlayActions.add(action)
        }
        overlayActions.sortBy { it.index }
        checkOverlayDisplay()
    }

    internal fun removeOverlayAction(id: String) {
        // Removing the top entry shows the next one by index; an id that is not present still
        // causes a redraw.
        overlayActions.removeIf { it.id == id }
        checkOverlayDisplay()
    }

    private fun checkOverlayDisplay() {
        // An empty queue restores the pager and hides the overlay. Otherwise the last entry picks
        // the branch, and each branch starts by clearing the compose content.
        if (overlayActions.isEmpty()) {
            setBottomPaddingPlaceholder(false)
            nearbyOverlay?.visibility = View.GONE
            return
        }
        val overlayAction = overlayActions.last()
        val overlay = getNearbyOverlay()
        overlay.visibility = View.VISIBLE
        when (overlayAction.id) {
            "enableLocation" -> {
                // The primary button enables location through the preference view model; the
                // subtitle is created empty and hidden.
                setBottomPaddingPlaceholder(false)
                overlay.composeView.setContent { }
                overlay.setTexts(
                    getString(WordingR.string.irl_enable_location_block_text),
                    getString(WordingR.string.irl_nearby_location_request_action),
                    null
                )
                overlay.addActionTitle("").visibility = View.GONE
                overlay.tvTitle.textSize = 20f
                overlay.tvPrimaryAction.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                    topMargin = dp(48)
                }
                overlay.setActionClickListeners({ preferenceViewModel.enableLocation(true) })
            }

            "meTime" -> {
                // Builds a two-part title. The heading is weight 600 in white, followed by a blank
                // line. The description is weight 600 in 85% white at 14sp. Each span's range
                // covers only the text appended just before it.
                setBottomPaddingPlaceholder(false)
                overlay.composeView.setContent { }
                val title = PBDTextView.SafeSpannableStringBuilder(rangeInvalidAction = {})
                val titleSpan = TypefaceColorSpan(
                    withWeight(overlay.tvTitle.typeface, 600, false),
                    colorOf(BaseR.color.white)
                )
                val titleStart = title.length
                title.append(getString(WordingR.string.irl_feed_me_time_off_title))
                title.setSpan(titleSpan, titleStart, title.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                title.append("\n")
                title.append("\n")
                val descriptionSpans = arrayOf(
                    TypefaceColorSpan(
                        withWeight(overlay.tvTitle.typeface, 600, false),
                        colorOf(BaseR.color.solid_white_85)
                    ),
                    AbsoluteSizeSpan(spToPx(14, requireContext()))
                )
                val descriptionStart = title.length
                title.append(getString(WordingR.string.irl_feed_me_time_off_desc))
                for (span in descriptionSpans) {
                    title.setSpan(span, descriptionStart, title.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                }
                overlay.setTexts(
                    SpannedString(title),
                    getString(WordingR.string.irl_feed_turn_off_me_time),
                    null
                )
                overlay.addActionTitle("").visibility = View.GONE
                overlay.tvTitle.textSize = 20f
                overlay.tvPrimaryAction.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                    topMargin = dp(48)
                }
                overlay.setActionClickListeners({ viewModel.turnOffMeTime() })
            }

            "guideCountIn" -> {
                // The secondary button holds two lines, the second at 12sp. Both buttons remove
                // this entry, clear the preview and call countMeIn; "not interested" also opens
                // the tab customization screen.
                setBottomPaddingPlaceholder(false)
                overlay.composeView.setContent { }
                val title = getString(WordingR.string.irl_feed_old_user_guide_title)
                val primaryText = getString(WordingR.string.count_me_in)
                val secondaryText = PBDTextView.SafeSpannableStringBuilder(rangeInvalidAction = {})
                secondaryText.append(getString(WordingR.string.irl_not_interested))
                secondaryText.append("\n")
                val sizeSpan = AbsoluteSizeSpan(spToPx(12, requireContext()))
                val settingStart = secondaryText.length
                secondaryText.append(getString(WordingR.string.irl_not_interested_turn_off_setting))
                secondaryText.setSpan(sizeSpan, settingStart, secondaryText.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                overlay.setTexts(title, primaryText, SpannedString(secondaryText))
                val tvSecondaryAction = overlay.tvSecondaryAction
                tvSecondaryAction.setPadding(
                    tvSecondaryAction.paddingLeft,
                    dp(4),
                    tvSecondaryAction.paddingRight,
                    dp(4)
                )
                overlay.tvSecondaryAction.minHeight = dp(48)
                val secondaryBackground = RoundRectDrawable(dpF(24), dpF(24))
                secondaryBackground.setStroke(colorOf(BaseR.color.solid_white_75), dpF(1))
                overlay.setSecondaryBg(secondaryBackground)
                overlay.tvTitle.textSize = 24f
                overlay.actionTitle?.visibility = View.GONE
                // The first listener is the primary "count me in" button and the second is the
                // secondary button.
                overlay.setActionClickListeners(
                    {
                        removeOverlayAction("guideCountIn")
                        updateStoryEditor(null)
                        viewModel.countMeIn()
                        logEvent("countMeInClick")
                    },
                    {
                        logEvent("notInterestedClick")
                        removeOverlayAction("guideCountIn")
                        updateStoryEditor(null)
                        viewModel.countMeIn()
                        safedkStartActivity(
                            this,
                            Intent(requireContext(), CustomizeTabsActivity::class.java)
                        )
                    }
                )
            }

            "noIrlBlock" -> {
                // Shows a 20sp semibold subtitle 16dp below the texts; the primary action opens
                // the story editor.
                setBottomPaddingPlaceholder(false)
                overlay.composeView.setContent { }
                overlay.setTexts(
                    getString(WordingR.string.irl_user_no_irls_block_title),
                    getString(WordingR.string.irl_no_more_add_story),
                    null
                )
                val subtitle = overlay.addActionTitle(getString(WordingR.string.irl_user_no_irls_block_subtitle_v2))
                subtitle.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                    topMargin = dp(16)
                }
                subtitle.visibility = View.VISIBLE
                subtitle.textSize = 20f
                subtitle.setFontWeight(TextWeight.SemiBold)
                overlay.tvPrimaryAction.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                    topMargin = dp(48)
                }
                overlay.setActionClickListeners(OpenStoryEditorAction)
            }

            "genderPopup" -> {
                // Hides the pager for this popup. Compose draws the picker only while the
                // preference state has a gender filter, and picking an option removes the popup
                // before the choice is submitted.
                setBottomPaddingPlaceholder(true)
                logEvent("meetGenderPreferenceShow")
                overlay.composeView.setContent {
                    val filter = preferenceViewModel.uiState.collectAsState().value.genderFilter
                    if (filter != null) {
                        GenderOptionScreen(
                            BaseR.drawable.img_irl_gender_popup,
                            getString(WordingR.string.irl_gender_popup_title),
                            getString(WordingR.string.irl_gender_popup_desc),
                            filter.options,
                            getString(WordingR.string.irl_gender_popup_bottom_hint)
                        ) { option ->
                            removeOverlayAction("genderPopup")
                            preferenceViewModel.submitOption(option)
                        }
                    }
                }
            }

            "lgbtqPopup" -> {
                // Offers two fixed options, No and Yes, and removes the popup before submitting
                // the LGBTQ choice.
                setBottomPaddingPlaceholder(true)
                logEvent("meetLgbtqShow")
                overlay.composeView.setContent {
                    GenderOptionScreen(
                        R.drawable.img_irl_lgbtq_popup,
                        getString(WordingR.string.irl_lgbtq_popup_title),
                        null,
                        listOf(
                            Option("No", "no", "\uD83D\uDE45\u200D\u2640\uFE0F"),
                            Option("Yes", "yes", "\u2705")
                        ),
                        getString(WordingR.string.irl_gender_popup_bottom_hint)
                    ) { option ->
                        removeOverlayAction("lgbtqPopup")
                        preferenceViewModel.submitLgbtqOption(option)
                    }
                }
            }
        }
    }

    private fun startPulseAnimation() {
        // Pulses the close and reaction icons between full size and 0.8. A repeat count of 11 in
        // reverse mode gives 12 one-second passes; the twelfth runs in reverse, so both icons end
        // at full size after 12 seconds.
        val animatorSet = AnimatorSet()
        val closeAnimator = ObjectAnimator.ofPropertyValuesHolder(
            binding.ivClose,
            PropertyValuesHolder.ofFloat(View.SCALE_X, 1.0f, 0.8f),
            PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.0f, 0.8f)
        )
        closeAnimator.duration = 1000L
        closeAnimator.repeatCount = 11
        closeAnimator.repeatMode = ObjectAnimator.REVERSE
        val reactionAnimator = ObjectAnimator.ofPropertyValuesHolder(
            binding.ivReactionIcon,
            PropertyValuesHolder.ofFloat(View.SCALE_X, 1.0f, 0.8f),
            PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.0f, 0.8f)
        )
        reactionAnimator.duration = 1000L
        reactionAnimator.repeatCount = 11
        reactionAnimator.repeatMode = ObjectAnimator.REVERSE
        animatorSet.playTogether(closeAnimator, reactionAnimator)
        animatorSet.start()
        pulseAnimator = animatorSet
    }

    private fun stopPulseAnimation() {
        // Cancelling stops at whatever scale was reached, so both icons are reset to full size by
        // hand.
        pulseAnimator?.cancel()
        binding.ivClose.scaleX = 1.0f
        binding.ivClose.scaleY = 1.0f
        binding.ivReactionIcon.scaleX = 1.0f
        binding.ivReactionIcon.scaleY = 1.0f
    }

    override fun onItemChildClick(adapter: BaseAdapter<*>, view: View, position: Int) {
        if (adapter is ProfileFeedAdapter) {
            // Positions that do not hold a ProfileFeed are ignored.
            if (adapter.getItem(position) as? ProfileFeed == null) {
                return
            }
            when (view.id) {
                R.id.tvMatchLevel -> {
                    // Marks the tap, so that when the fragment next becomes visible, pager input
                    // and the overlay are restored.
                    pendingMatchLevelClick = true
                    showMatchLevelOverlay(true)
                }

                R.id.ivVolumeMute -> toggleVolumeMute()
            }
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.ivMore -> {
                // The indicator pauses before the sheet opens; with no current profile the branch
                // returns before showing anything.
                getCurrentViewHolder()?.indicatorController?.pause()
                showReportBlockSheet(getCurrentProfile() ?: return)
            }

            R.id.ivUserCover -> {
                (feedAdapter?.getItem(binding.feedsPager.currentItem) as? ProfileFeed)?.let { feed ->
                    Router.toUser(feed.user.id, flag = 1)
                }
            }

            R.id.ivOptions -> {
                // The sheet receives "tabId" as "meet", "nearby" or null, depending on the
                // selected tab, and logs an event for whichever tab it was.
                IRLPreferenceSheet().apply {
                    arguments = Bundle().apply {
                        val tabId = binding.tabLayout.currentTab()?.id
                        putString(
                            "tabId",
                            when (tabId) {
                                R.id.tabMeet -> {
                                    logEvent("meetWorldwidePreferenceClick")
                                    "meet"
                                }

                                R.id.tabNearby -> {
                                    logEvent("meetNearbyPreferenceClick")
                                    "nearby"
                                }

                                else -> null
                            }
                        )
                    }
                }.show(parentFragmentManager, "IRLPreferenceSheet")
            }

            R.id.ivVolumeMute -> {
                toggleVolumeMute()
            }

            R.id.ivReaction -> {
                // Likes stop when the limit is reached. The first like shows a guide sheet whose
                // action performs the like; after that the like happens directly.
                if (isRewindLimitReached()) {
                    return
                }
                if (!Prefs.hasShown(UserContext.userKey("irlLikeReactionGuide"))) {
                    showLikeGuide()
                } else {
                    onStoryLike()
                }
            }

            R.id.ivReply -> {
                if (isRewindLimitReached()) {
                    return
                }
                // Gated the same way as likes. The panel is told to accept window insets before it
                // is shown.
                binding.inputPanel.setAcceptInset(true)
                binding.inputPanel.show(viewLifecycleOwner.lifecycle)
            }

            R.id.ivClose -> {
                // The first dislike goes through a guide sheet; after that the dislike happens
                // directly.
                if (!Prefs.hasShown(UserContext.userKey("irlCloseGuide"))) {
                    showCloseGuide()
                } else {
                    onStoryDislike()
                }
            }

            R.id.ivRewind -> {
                logEvent("meetRewindClick")
                // The chosen profile is found by id in the adapter's snapshot. The current page is
                // saved as resumePosition before the jump, so the next action returns there.
                // Example: at page 9, choosing the profile at page 4 jumps to 4, and a like there
                // returns to 9.
                ProfileRewindSheet.show(parentFragmentManager) { selectedProfile ->
                    val items = feedAdapter?.snapshotItems() ?: return@show
                    val indexOfFirst = items.indexOfFirst { feed ->
                        feed.id == selectedProfile.id
                    }
                    if (indexOfFirst >= 0) {
                        resumePosition = binding.feedsPager.currentItem
                        binding.feedsPager.setCurrentItem(indexOfFirst, false)
                    }
                }
            }
        }
    }

    private fun showLikeGuide() {
        ActionAlertSheet.show(
            parentFragmentManager,
            ActionAlertSheet.Style(
                imageModel = BaseR.drawable.ic_irl_like,
                title = AnnotatedString(getString(WordingR.string.irl_reaction_guide_alert_title)),
                subtitle = AnnotatedString(getString(WordingR.string.irl_reaction_guide_alert_subtitle)),
                actions = listOf(
                    ActionAlertSheet.Action(
                        BaseR.id.common_ok,
                        AnnotatedString(getString(WordingR.string.common_like)),
                        Color(colorOf(BaseR.color.gray_02))
                    )
                )
            )
        ) {
            onStoryLike()
        }
    }

    private fun showCloseGuide() {
        ActionAlertSheet.show(
            parentFragmentManager,
            ActionAlertSheet.Style(
                imageModel = BaseR.drawable.ic_irl_close,
                title = AnnotatedString(getString(WordingR.string.irl_close_guide_alert_title)),
                subtitle = AnnotatedString(getString(WordingR.string.irl_close_guide_alert_subtitle)),
                actions = listOf(
                    ActionAlertSheet.Action(
                        BaseR.id.common_ok,
                        AnnotatedString(getString(WordingR.string.irl_close_guide_alert_add_action)),
                        Color(colorOf(BaseR.color.gray_02))
                    )
                )
            )
        ) {
            onStoryDislike()
        }
    }

    private fun onStoryLike() {
        // Marks the reaction, tries to open the current story for the current profile, and
        // advances once the like animation finishes. The persisted count grows by one, and from
        // the eighth like on, every like asks InAppRateSheet.showIfNeeded whether to appear.
        if (view == null) {
            return
        }
        logEvent("meetStoryLike")
        binding.ivReaction.reacted = true
        val currentProfile = getCurrentProfile()
        if (currentProfile != null) {
            getCurrentViewHolder()?.currentStory?.let { storyItem ->
                viewModel.tryOpenStory(currentProfile, storyItem.story)
            }
        }
        binding.reactionAnimView.playLikeReaction {
            setResumePosition()
        }
        likeCount++
        Prefs.putInt(
            UserContext.userKey("irlLiked"),
            likeCount
        )
        if (likeCount >= 8) {
            InAppRateSheet.showIfNeeded(
                parentFragmentManager,
                "irlLike"
            )
        }
    }

    private fun onStoryDislike() {
        // Plays the image reaction and then advances the feed; it does not change likeCount.
        logEvent("meetStoryDislike")
        binding.reactionAnimView.playImageReaction {
            setResumePosition()
        }
    }

    /**
     * Logs the call and starts the activity through the given fragment; a null intent is ignored.
     */
    private fun safedkStartActivity(fragment: Fragment, intent: Intent?) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/fragment/app/Fragment;->startActivity(Landroid/content/Intent;)V")
        if (intent == null) return
        fragment.startActivity(intent)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The panel's callbacks are cleared so it cannot call back into this fragment after the
        // view is gone.
        inputPanel?.setOnVisibilityChanged(null)
        inputPanel?.setOnSend(null)
        inputPanel?.setOnPickImages(null)
        inputPanel = null
        // Views created for the old layout are dropped so they are rebuilt in the new one.
        swipeGuideView = null
        primaryOverlay = null
        storyEditorDisplay = null
        nearbyOverlay = null
        beFriendsView = null
        playerStatusView = null
        // Stops every track of the shared player.
        playerManager().stopAll()
    }

    override fun onLongClick(view: View?): Boolean {
        // Consumes every long press.
        return true
    }

    override fun onPause() {
        super.onPause()
        getCurrentViewHolder()?.indicatorController?.pause()
    }

    override fun onResume() {
        super.onResume()
        // Applies a tab selection that arrived before the view existed, then resumes the indicator
        // only on the Meet tab.
        pendingPosition?.let { setCurrentPosition(it) }
        if (binding.tabLayout.currentTab()?.id == R.id.tabMeet) {
            getCurrentViewHolder()?.indicatorController?.resume()
        }
        updateLocationPermission()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The page index is saved under "FeedTabIndex", and onViewCreated restores it after
        // initFeeds.
        if (view != null) {
            outState.putInt("FeedTabIndex", binding.feedsPager.currentItem)
        }
    }

    override fun onStop() {
        super.onStop()
        // Stops the current profile's track; onVisibilityChanged starts it again.
        val playbackUrl = getCurrentProfile()?.track?.url
        if (playbackUrl != null) {
            playerManager().stopPlayback(playbackUrl)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        logEvent("meetView")
        scheduleLayoutRefresh()
        preferenceViewModel.fetchFilters(true)
        binding.tabLayout.showDivider = false
        // Every selection applies the tab state. Nearby pauses the story indicator; any other tab
        // resumes it only while the fragment is visible.
        binding.tabLayout.addOnTabSelectedListener(
            object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    if (tab != null) {
                        setCurrentPosition(tab.id)
                    }
                    if (tab?.id == R.id.tabNearby) {
                        logEvent("meetNearbyTabView")
                        getCurrentViewHolder()?.indicatorController?.pause()
                    } else {
                        logEvent("meetWorldwideTabView")
                        if (isVisible) {
                            getCurrentViewHolder()?.indicatorController?.resume()
                        }
                    }
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {
                }

                override fun onTabReselected(tab: TabLayout.Tab?) {
                }
            }
        )
        // The tab strip: Nearby (for an adult whose region uses location), then Worldwide.
        launch {
            // distinctUntilChanged rebuilds the tabs only when the value actually changes, and
            // collectLatest cancels an unfinished setup when a newer value arrives.
            AdultRegionFlow(UserContext.current().ensureUserInfo().filterNotNull())
                .distinctUntilChanged()
                .collectLatest { NearbyTabSetup(this@HomeFeedsFragment)(it) }
        }
        // Restores the running like count, which controls the pulse hint and the rate sheet.
        likeCount = Prefs.getInt(
            UserContext.userKey("irlLiked"),
            0
        )
        // The top bar sits 6dp below the status bar; the player and nearby layers start 52dp below
        // it.
        binding.feedTopBar.updateLayoutParams<ViewGroup.MarginLayoutParams> {
            topMargin = SystemBars.statusBarHeight() + dp(6)
        }
        binding.playerTouchParent.updateLayoutParams<ViewGroup.MarginLayoutParams> {
            topMargin = dp(52) + SystemBars.statusBarHeight()
        }
        binding.nearbyView.updateLayoutParams<ViewGroup.MarginLayoutParams> {
            topMargin = dp(52) + SystemBars.statusBarHeight()
        }
        updateLocationPermission()
        // In the Compose nearby screen, the user's own profile is passed only when the list is
        // non-empty and not blurred. While blurred, like and chat taps open the premium screen for
        // NearbyUnlockAll instead. The empty-state callback selects tab 0.
        binding.nearbyView.setContent {
            val state = nearbyViewModel.state.collectAsState().value
            val filterState = nearbyViewModel.status.collectAsState().value
            val isSelected = isNearbyTabSelected.observeAsState().value == true
            NearbyScreen(
                isSelected,
                state.users,
                state.loadState,
                filterState,
                state.likedUserIds,
                state.startingChatIds,
                state.isRefreshing,
                state.nearbyListDescriptionLink,
                state.myProfile?.takeIf { state.users.isNotEmpty() && state.blurred != true },
                state.blurred == true,
                state.blurredJumpLink,
                { locationPermissionRequester.dismissEmptyLocation() },
                { nearbyViewModel.loadUsers(true) },
                { binding.tabLayout.selectTabAt(0) },
                { item -> if (state.blurred == true) Router.toPremium(NearbyUnlockAll().id) else nearbyViewModel.startLikeUser(item) },
                { item -> if (state.blurred == true) Router.toPremium(NearbyUnlockAll().id) else nearbyViewModel.checkChatStatus(item) },
                { nearbyViewModel.loadUsers() },
                4
            )
        }
        // Every item is rebound whenever the user's non-null age changes.
        launch {
            UserContext.current().ensureUserInfo()
                .filterNotNull()
                .map { it.age() }
                .filterNotNull()
                .distinctUntilChanged()
                .collectLatest {
                    feedAdapter?.notifyDataSetChanged()
                }
        }
        val panel = binding.inputPanel
        panel.setOnSend { text -> onSendText(panel, text) }
        // The current story is captured before the picker opens, so the result attaches to the
        // story that was on screen even if the page changes.
        panel.setOnPickImages {
            pendingMedia = getCurrentViewHolder()?.currentStory
            mediaPickerLauncher.launch(Matisse(maxSelectable = 1))
        }
        panel.setOnVisibilityChanged(::onInputVisibilityChanged)
        panel.setupInsetObserver(view)
        inputPanel = panel
        binding.feedsPager.setOnClickListener { }
        // The pager starts with user swiping switched off; the match-level path in
        // onVisibilityChanged is what switches it on.
        binding.feedsPager.isUserInputEnabled = false
        // On every layout, pagerHeightData is set to the pager height minus 16dp; the one-shot
        // pre-draw below covers the first frame before any layout change fires.
        binding.feedsPager.addOnLayoutChangeListener { _, _, top, _, bottom, _, _, _, _ ->
            ProfileFeedAdapter.pagerHeightData.value = bottom - top - dp(16)
        }
        val feedsPager = binding.feedsPager
        OneShotPreDrawListener.add(feedsPager) {
            ProfileFeedAdapter.pagerHeightData.value = feedsPager.height - dp(16)
        }
        binding.feedsPager.orientation = ViewPager2.ORIENTATION_VERTICAL
        binding.bgReactionLight.setGlow(
            colorOf(BaseR.color.solid_feed_work),
            dpF(16),
            dpF(16),
            !AppTheme.isDark()
        )
        binding.bgReactionLight.isEnabled = false
        binding.bgReactionLight.gone()
        binding.ivReaction.setOnClickListener(this)
        binding.ivClose.setOnClickListener(this)
        binding.ivReply.setOnClickListener(this)
        binding.ivOptions.setOnClickListener(this)
        binding.ivRewind.setOnClickListener(this)
        IRLTrack.volumeMuted.observe(
            viewLifecycleOwner,
            ::onPlayingChanged
        )
        // The attachment is added and read straight back, so the adapter, isRewindLimited and the
        // story-count checks all share this instance.
        UserContext.current().attach(IrlFeedViewModel())
        val storyAttachment = UserContext.current().getAttachment(IrlFeedViewModel::class.java)!!
        // ProfileFeedAdapter is built here with its callbacks: edit-profile events, a quick like,
        // blur limits computed from the attachment and the premium state at creation time, rewind,
        // player taps, feed changes, swipe-guide dismissal and the block sheet.
        val feedsAdapter = ProfileFeedAdapter(
            object : ProfileFeedCallbacks {},
            disableEmojiVote(),
            { event ->
                if (event == ProfileFeedEvent.EDIT_PROFILE) {
                    openProfileSettings()
                    if (storyAttachment.storyCount > 0) {
                        logEvent("meetEditClick")
                    }
                }
            },
            {
                // The quick like marks the reaction at once, but opens the story and advances only
                // when the holder, its feed and its story are all present.
                val viewHolder = getCurrentViewHolder()
                if (viewHolder != null) {
                    setReactedState(true)
                    val profile = viewHolder.currentFeedItem
                    val viewModel = viewModel
                    if (profile != null) {
                        val story = viewHolder.currentStory?.story
                        if (story != null) {
                            viewModel.tryOpenStory(profile, story)
                            binding.reactionAnimView.playLikeReaction {
                                setResumePosition()
                            }
                        }
                    }
                }
            },
            BlurLimitCalculator(storyAttachment, UserContext.isPremium()),
            WonderChatClick,
            { onRewindClick() },
            { _ -> onPlayerTap() },
            { onFeedsChanged() },
            {
                // The global done flag is written only if a guide was showing or waiting; the
                // guide view is released after its fade-out ends.
                if (swipeGuideView != null || swipeGuideJob != null) {
                    Prefs.putBoolean("IRLSwipeGuideDone", true)
                    swipeGuideView?.fadeOut {
                        swipeGuideView = null
                    }
                    swipeGuideJob?.cancel()
                    swipeGuideJob = null
                }
            },
            { _ -> showBlockSheetOptions() }
        )
        feedAdapter = feedsAdapter
        // Item clicks take the same path as child clicks.
        feedsAdapter.callback = object : OnItemClickListener {
            override fun onItemClick(adapter: BaseAdapter<*>, view: View, position: Int) =
                onItemChildClick(adapter, view, position)
        }
        binding.feedsPager.adapter = feedsAdapter
        binding.root.onTabUp = { onTabUp() }
        // A horizontal slide switches tabs only when more than one tab exists.
        binding.root.onSlideHorizontal = { toLeft ->
            if (binding.tabLayout.tabCount > 1) {
                binding.tabLayout.selectTabAt((!toLeft).toInt())
            }
        }
        // Each emission of the attachment's feed rebinds the whole adapter.
        launch {
            storyAttachment.feed.collect {
                feedsAdapter.notifyDataSetChanged()
            }
        }
        binding.ivUserCover.gone()
        binding.ivUserCover.setOnClickListener(::openUserCenter)
        // The cover reloads only when the user's cover url changes; the view stays hidden and its
        // click opens the user center.
        launch {
            UserContext.current().ensureUserInfo()
                .filterNotNull()
                .map { it.coverUrl() }
                .distinctUntilChanged()
                .collectLatest { avatar ->
                    placeholderRequest.load(avatar).into(binding.ivUserCover)
                }
        }
        launch {
            // A feeds reset starts the feeds again; the relation guide's tap scrolls the profile shown to its info.
            AppEventBus.watch {
                // Any other event type is ignored.
                if (it is ResetFeedsEvent) viewModel.resetFeeds()
                else if (it is RelationGuideToken) getCurrentViewHolder()?.let { h -> h.scrollRoot.scrollTo(0, h.rootHeight.coerceAtLeast(0)) }
            }
        }
        // downPager is the page that was settled before the current gesture or selection.
        // ignoreBack marks the pager move made by the blocked swipe-down itself, so that page
        // selection does not block it a second time.
        var downPager = 0
        var ignoreBack = false
        // Decides whether a downward swipe is blocked: only when not on the first page and the
        // view model says this page cannot go back. It also records the starting page.
        binding.playerTouchParent.setShouldBlockSwipeDown {
            val currentItem = binding.feedsPager.currentItem
            downPager = currentItem
            binding.reactionAnimView.fadeOutImage()
            currentItem > 0 && !viewModel.canGoBack(currentItem)
        }
        // Shows the primary overlay in place of going back, and only when a current profile
        // exists. Then it sets ignoreBack and moves to the page before downPager, so the resulting
        // selection is not blocked again.
        binding.playerTouchParent.setOnBlockSwipeDown {
            if (getCurrentProfile() != null) {
                val overlay = getPrimaryOverlay()
                val previousProfile = getPreviousProfile()
                // The preview image is the previous profile's first story, used only when that
                // profile has not been reacted to.
                val previewModel = previousProfile
                    ?.takeIf { !it.reacted }
                    ?.stories
                    ?.firstOrNull()
                    ?.let { resolveStoryDisplayModel(EditorStoryItem(it.story), false) }
                if (previewModel != null) {
                    ImageLoader.with(this)
                        .asDrawable()
                        .load(previewModel)
                        .cacheType(CacheType.Story)
                        .centerCrop()
                        .placeholder(R.drawable.img_story_loading)
                        .into(overlay.createTopImageView())
                    overlay.topImageView?.visibility = View.VISIBLE
                } else {
                    overlay.topImageView?.visibility = View.GONE
                }
                overlay.visibility = View.VISIBLE
                // When there is no previous profile or it was not reacted to, a blurred premium
                // prompt with a subtitle appears. A reacted previous profile gets an unblurred
                // prompt naming that user, with no subtitle.
                if (previousProfile == null || !previousProfile.reacted) {
                    overlay.blurView.visibility = View.VISIBLE
                    overlay.setTexts(
                        getString(WordingR.string.player_no_more_feeds_title_v2),
                        getString(WordingR.string.Get_PREMIUM),
                        getString(WordingR.string.player_view_next)
                    )
                    overlay.tvTitle.textSize = 24f
                    val subtitle = overlay.addActionTitle(
                        getString(WordingR.string.irl_go_back_blocked_desc)
                    )
                    // The subtitle gets one line while the overlay has no top image view and two
                    // lines once it has one.
                    subtitle.maxLines = if (overlay.topImageView == null) 1 else 2
                    subtitle.setTextColor(subtitle.context.getColorCompat(BaseR.color.solid_white_75))
                    subtitle.alpha = 0.75f
                    subtitle.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                        topMargin = 0
                    }
                    subtitle.visibility = View.VISIBLE
                } else {
                    overlay.blurView.visibility = View.GONE
                    overlay.setTexts(
                        getString(WordingR.string.irl_blocked_voted_story, previousProfile.user.name()),
                        getString(WordingR.string.irl_block_voted_story_to_chat),
                        getString(WordingR.string.player_view_next)
                    )
                    overlay.tvTitle.textSize = 20f
                    overlay.actionTitle?.visibility = View.GONE
                }
                overlay.setPrimaryBackground(
                    RoundRectDrawable(dpF(24), dpF(24)).apply { setColor(colorOf(BaseR.color.white)) }
                )
                overlay.tvPrimaryAction.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                    topMargin = dp(48)
                }
                overlay.tvPrimaryAction.setTextColor(colorOf(BaseR.color.black))
                val secondaryBackground = RoundRectDrawable(dpF(24), dpF(24))
                secondaryBackground.setStroke(colorOf(BaseR.color.solid_white_75), dpF(1))
                overlay.setSecondaryBg(secondaryBackground)
                // The primary action opens a reacted previous profile, or the rewinds billing
                // sheet otherwise. The secondary action hides the overlay and advances without
                // recording a swipe target.
                overlay.setActionClickListeners(
                    {
                        if (previousProfile != null && previousProfile.reacted) {
                            Router.toUser(previousProfile.user.id, flag = 1)
                        } else {
                            BillingSubscriberFragment.show(parentFragmentManager, PremiumUnlimitedRewinds())
                        }
                    },
                    {
                        overlay.visibility = View.GONE
                        setResumePosition(false)
                    }
                )
                ignoreBack = true
                val previousPosition = downPager - 1
                if (previousPosition >= 0) {
                    binding.feedsPager.setCurrentItem(previousPosition, false)
                }
            }
        }
        // Dragging pauses the story indicator, and releasing resumes the reaction animation.
        binding.playerTouchParent.setOnDragOrMove {
            getCurrentViewHolder()?.indicatorController?.pause()
        }
        binding.playerTouchParent.setOnUp {
            binding.reactionAnimView.resume()
        }
        // While pressed, the holder's user info is faded and the action row is fully hidden.
        binding.playerTouchParent.setOnPress { isPressed ->
            getCurrentViewHolder()?.setUserInfoAlpha(isPressed)
            binding.actionLayout.alpha = if (isPressed) 0f else 1f
        }
        // A backward swipe, while the gender title is not shown, steps the story pager back one
        // page. It happens only if blockToSeeMorePrediction for the current story index gives zero
        // or less, or is not set. Math.max keeps the index at 0 or above.
        binding.playerTouchParent.setOnHorizontalSwipe { toNext ->
            if (!binding.tvIrlGenderTitle.isVisible && !toNext) {
                val storyPager = getCurrentViewHolder()?.profilePager
                val isFirstStory = storyPager != null &&
                    (feedsAdapter.blockToSeeMorePrediction?.invoke(storyPager.currentItem) ?: 0) <= 0
                if (isFirstStory) {
                    getCurrentViewHolder()?.profilePager?.let { pager ->
                        pager.setCurrentItem(Math.max(0, pager.currentItem - 1))
                    }
                }
            }
        }
        // isFirstSelect makes the very first selection preload audio even though position and
        // downPager are both 0.
        var isFirstSelect = true
        var scrolledOffset = 0f
        var scrolledPosition = 0
        var pageJob: Job? = null

        // Handles every settled page. Its checks compare against downPager, the previous page,
        // which is updated only near the end.
        fun onFeedPageSelected(position: Int) {
            // The rewind button is invisible on the first page, where there is nothing before it.
            binding.ivRewind.visibility = if (position <= 0) View.INVISIBLE else View.VISIBLE
            binding.actionLayout.alpha = 1.0f
            // Moving back past a page that cannot be left backward shows the same blocked overlay,
            // unless the move came from that overlay.
            if (!ignoreBack && position < downPager && !viewModel.canGoBack(position)) {
                binding.playerTouchParent.getOnBlockSwipeDown()?.invoke()
            }
            viewModel.updateCurrentPosition(position)
            val currentPager = getCurrentViewHolder()
            currentPager?.resetScroll()
            currentPager?.setUserInfoAlpha(false)
            val profile = getCurrentProfile()
            if (currentPager != null) {
                ProfileFeedAdapter.updateVolumeIcon(
                    currentPager.volumeMuteView,
                    IRLTrack.volumeMuted.value == true,
                    profile?.track?.url
                )
            }
            unnamed.Logger.debug("IRLFeed") { "onPageSelected $position -> ${profile?.id} -> $currentPager" }
            if (profile != null) {
                if (isVisible) {
                    viewModel.recordStoryView(profile.user.id, position)
                }
                setReactedState(profile.reacted)
            }
            // Audio is preloaded when visible and either the page changed or this is the first
            // selection.
            if (isVisible && (position != downPager || isFirstSelect)) {
                profile?.track.preloadAudio()
            }
            // Leaving a page clears the overlay queue and stops the old page's indicator.
            if (position != downPager) {
                getOverlayQueue().clear()
                getViewHolderAt(downPager)?.indicatorController?.stop()
            }
            // A visible primary overlay stops the indicator, except on the overlay's own move.
            // Otherwise the indicator starts for the selected profile with its story count, or
            // stops if the item is not a profile.
            if (!ignoreBack && !isOverlayHidden()) {
                currentPager?.indicatorController?.stop()
            } else {
                (feedsAdapter.getItemAt(position) as? ProfileFeed)?.let { selectedProfile ->
                    currentPager?.indicatorController?.startProfile(selectedProfile.id, selectedProfile.stories.size)
                } ?: currentPager?.indicatorController?.stop()
            }
            val previousPosition = downPager
            if (previousPosition != position) {
                getViewHolderAt(previousPosition)?.resetScroll()
                stopPulseAnimation()
            }
            // Loads more within three pages of the end. Example: 10 items at position 7 gives 3,
            // so it loads. onVisibilityChanged uses a strict "less than 3".
            if (feedsAdapter.itemCount - position <= 3) {
                viewModel.loadFeeds()
            }
            downPager = position
            isFirstSelect = false
            ignoreBack = false
            binding.reactionAnimView.resume()
            // Restarting the job debounces quick page changes. After 500ms with no overlay, it
            // shows the relation guide, pulses the icons until the first like, and shows one of
            // the two tips.
            pageJob?.cancel()
            pageJob = launch {
                delay(500L)
                if (isOverlayHidden()) {
                    showRelationGuide()
                    if (likeCount == 0) {
                        startPulseAnimation()
                    }
                    if (!showReplyTip()) {
                        showRewindTip()
                    }
                }
            }
        }

        binding.feedsPager.registerOnPageChangeCallback(
            object : ViewPager2.OnPageChangeCallback() {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                    // Keeps the latest position and offset, so the idle check below knows whether
                    // the scroll settled exactly on a page.
                    scrolledPosition = position
                    scrolledOffset = positionOffset
                }

                override fun onPageScrollStateChanged(state: Int) {
                    if (state == ViewPager2.SCROLL_STATE_IDLE && scrolledOffset == 0f) {
                        currentPosition = scrolledPosition
                    }
                }

                override fun onPageSelected(position: Int) {
                    onFeedPageSelected(position)
                }
            }
        )
        // Claims touches in the bottom 80dp of the touch area. Example: a height of 2000px at
        // density 3 covers y from 1760 to 2000.
        binding.playerTouchParent.setScaleInterceptor { event ->
            val zoneTop = binding.playerTouchParent.height - dpF(80)
            val zoneBottom = binding.playerTouchParent.height.toFloat()
            val touchY = event.y
            zoneTop <= touchY && touchY <= zoneBottom
        }
        launch {
            // Each list replaces the adapter's contents and dismisses any loading dialog.
            viewModel.feedListFlow.collect { feeds ->
                feedsAdapter.replaceAll(feeds)
                resetLoadingDialog()
            }
        }
        launch {
            viewModel.eventFlow
                .onEach { uiEvent ->
                    // Events arriving after destroy are dropped, since the binding and context are
                    // no longer usable.
                    if (lifecycle.currentState == Lifecycle.State.DESTROYED) return@onEach
                    // Null means no change to the loader.
                    uiEvent.isLoading?.let { if (it) showBlockAlert() else resetLoadingDialog() }
                    // A reply advances the feed only when it was sent from the page still showing.
                    if (uiEvent.replySuccessPosition != null && uiEvent.replySuccessPosition == binding.feedsPager.currentItem) {
                        setResumePosition()
                    }
                    // Either a no-more signal or a load-more result asks the pager to re-run its
                    // transform.
                    if (uiEvent.isNoMore != null || uiEvent.loadMoreSuccess != null) {
                        binding.feedsPager.requestTransform()
                    }
                    // LOADING and ERROR create and show the status view. Any other non-null state
                    // resets an existing view to NONE without creating one.
                    when (val loadState = uiEvent.initLoadState) {
                        LoadState.LOADING, LoadState.ERROR -> getPlayerStatusView().setState(loadState)
                        null -> {}
                        else -> playerStatusView?.setState(LoadState.NONE)
                    }
                    // Dialogs for rejected replies and successful reports are shown only while the
                    // fragment is at least STARTED.
                    if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                        uiEvent.replyBadWord?.let { showEditAlert(it) }
                        if (uiEvent.isReportSuccess == true) showReportedAlert()
                    }
                    // Becoming a pro user hides the premium overlay of a blocked rewind.
                    if (uiEvent.isProUser.consume() == true) primaryOverlay?.visibility = View.GONE
                    uiEvent.irlCommentUpgrade?.let { upgrade ->
                        AppAlertDialog(
                            requireContext(),
                            upgrade.title,
                            upgrade.description,
                            clickListener = CommentUpgradeClickListener(upgrade)
                        ).addActionsArray(
                            arrayOf(
                                AppAlertDialog.AlertAction(BaseR.id.common_ok, upgrade.confirmText),
                                AppAlertDialog.AlertAction(BaseR.id.common_cancel, upgrade.cancelText)
                            )
                        ).show()
                    }
                    uiEvent.irlLikeUpgrade?.let { IRLLikeUpgradeSheet.show(parentFragmentManager, it) }
                    // The pair's two values are passed to the be-friends card, which is created on
                    // first use.
                    uiEvent.showBeFriends?.let { getBeFriendsView().showCovers(it.first, it.second) }
                    // Only an explicit true resets; the jump is not animated.
                    if (uiEvent.resetToFirst == true) binding.feedsPager.setCurrentItem(0, false)
                }
                .catchErrors()
                .collect()
        }
        launch {
            // Each state emission first passes any attractive profile to a visible preview, then
            // clears the preview unless one of the conditions below keeps it.
            viewModel.uiStateFlow.collect { state ->
                // A new attractive profile is pushed to the story preview only while it shows.
                state.attractiveProfile.consume()?.let {
                    if (storyEditorDisplay?.visibility == View.VISIBLE) updateStoryEditor(it)
                }
                // The preview is cleared unless the overlay is visible or a "noIrlBlock" or
                // "guideCountIn" action is queued.
                if (nearbyOverlay?.visibility != View.VISIBLE &&
                    overlayActions.none { it.id == "noIrlBlock" || it.id == "guideCountIn" }
                ) {
                    updateStoryEditor(null)
                }
            }
        }
        launch {
            // Each consumed non-null flag queues the no-IRL block when true and withdraws it when
            // false.
            viewModel.uiStateFlow.map { it.showNoIRLBlock.consume() }.filterNotNull().collectLatest { block ->
                val action = OverlayAction("noIrlBlock")
                if (block) addOverlayAction(action) else removeOverlayAction(action.id)
            }
        }
        // Feeds are initialised before the saved index is restored; the one-argument
        // setCurrentItem animates the move.
        viewModel.initFeeds()
        if (savedInstanceState != null) {
            binding.feedsPager.setCurrentItem(savedInstanceState.getInt("FeedTabIndex", -1))
        }
        // A feeling that differs from the default status queues the me-time prompt; returning to
        // the default removes it.
        launch {
            UserContext.current().ensureUserInfo()
                .filterNotNull()
                .map { it.userFeeling != FeelingStatus.defaultStatus().status }
                .distinctUntilChanged()
                .collectLatest { meTime ->
                    if (meTime) {
                        addOverlayAction(OverlayAction("meTime"))
                    } else {
                        removeOverlayAction("meTime")
                    }
                }
        }
        launch {
            // Any bus event refreshes the location permission state.
            AppEventBus.subscribe { _ ->
                updateLocationPermission()
            }
        }
        // Premium status is checked once, here. Only the first non-null guide feed fills the
        // preview and queues the count-me-in prompt.
        if (!UserContext.isPremium()) {
            launch {
                UserContext.current().userConfigState
                    .map { it.irlSettings }
                    .filterNotNull()
                    .map { it.guideFeed }
                    .take(1)
                    .collectLatest { guideFeed ->
                        updateStoryEditor(guideFeed)
                        addOverlayAction(OverlayAction("guideCountIn"))
                    }
            }
        }
        binding.tvIrlGenderTitle.setOnClickListener(this)
        // Every preference state forces a feed reload; a state with no gender filter withdraws the
        // gender popup.
        launch {
            preferenceViewModel.uiState
                .onEach { viewModel.loadFeeds(true) }
                .map { it.genderFilter }
                .collectLatest { genderFilter ->
                    if (genderFilter == null) {
                        removeOverlayAction("genderPopup")
                    }
                }
        }
        // The filters' gender and LGBTQ popup flags queue or withdraw their overlays.
        launch { PreferenceStateFlow(preferenceViewModel.uiState).collect { PopupVisibilityHandler(this@HomeFeedsFragment)(it) } }
    }
}
