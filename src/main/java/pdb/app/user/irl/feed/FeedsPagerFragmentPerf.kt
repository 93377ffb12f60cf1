/*
 * Runs a full-screen pager of profile stories. A StoryFeedBinder binds the current ProfileFeed
 * into a lazily inflated item view, and the view model's moveNext, movePrevious and selectItem
 * decide which feed is bound next. Taps on the reaction, reply and close buttons go through
 * onClick into like, reply and dislike paths, which play an animation and then advance with
 * showNextFeed. Flows collected in onViewCreated drive several things: loading states, alerts, and
 * a queue of overlay actions whose last entry after sorting by index is what checkOverlayDisplay
 * shows over the player. Overlay views, guides and tip bubbles are created on demand and cached in
 * nullable fields; onDestroyView drops those references and stops playback, so the next view
 * builds them again.
 */
package pdb.app.user.irl.feed

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.SpannedString
import android.text.style.AbsoluteSizeSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.core.text.inSpans
import androidx.core.view.doOnPreDraw
import androidx.core.view.updateLayoutParams
import androidx.core.view.updatePadding
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.MutableLiveData
import github.leavesczy.matisse.MatisseContract
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.take
import pdb.app.base.router.Router
import pdb.app.base.ui.BaseActivity
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.ui.BaseFragment
import pdb.app.base.ui.BottomAction
import pdb.app.base.wigets.ArrowBubbleTextView
import pdb.app.base.wigets.PBDTextView
import pdb.app.common.UserContext
import pdb.app.common.rate.InAppRateSheet
import pdb.app.common.report.ReportRulesPickerSheet
import pdb.app.fundation.ActionAlertSheet
import pdb.app.repo.irl.IRLFeed
import pdb.app.repo.irl.IRLTrack
import pdb.app.repo.irl.Option
import pdb.app.repo.irl.preload
import pdb.app.user.R
import pdb.app.user.databinding.FragmentStoryFeedsPagerPerfBinding
import pdb.app.user.databinding.ItemProfileFeedComposeBinding
import pdb.app.user.irl.BeFriendsView
import pdb.app.user.irl.HomeFeedsViewModel
import pdb.app.user.irl.IRLSwipeGuideView
import pdb.app.user.irl.PlayerOverlayActionView
import pdb.app.user.irl.PlayerStatusView
import pdb.app.user.irl.ProfileRewindSheet
import pdb.app.user.irl.editor.OpenStoryEditorAction
import pdb.app.user.irl.editor.widgets.StoryEditorDisplay
import pdb.app.user.irl.preference.IRLPreferenceViewModel
import pdb.app.user.setting.CustomizeTabsActivity
import unnamed.AlertPopup
import unnamed.AppAlert
import unnamed.AppAlertDialog
import unnamed.catchErrors
import unnamed.LoadState
import unnamed.DevicePerformance
import unnamed.EventBus
import unnamed.FeedResetEvent
import unnamed.OverlayEvent
import unnamed.ProfileStory
import unnamed.FeedTabListener
import unnamed.FeedTipsController
import unnamed.FontColorSpan
import unnamed.KvStore
import unnamed.NoMoreItem
import unnamed.NotificationPermissionDialog
import unnamed.OnItemChildClickListener
import unnamed.GenderOptionScreen
import unnamed.OverlayActionButton
import unnamed.ProfileFeed
import unnamed.ReportType
import unnamed.RoundRectDrawable
import unnamed.PullDimens
import unnamed.IrlFeedViewModel
import unnamed.StoryEventListener
import unnamed.StoryFeedBinder
import unnamed.TextWeight
import unnamed.ViewBindingDelegate
import unnamed.colorOf
import unnamed.doOnResume
import unnamed.dpToPx
import unnamed.dpToPxF
import unnamed.dpToPxFor
import unnamed.fadeIn
import unnamed.fadeOut
import unnamed.gone
import unnamed.logEvent
import unnamed.appClickable
import unnamed.setRoundCorner
import unnamed.spToPx
import unnamed.toComposeColor
import unnamed.playerManager
import unnamed.withWeight
import pdb.app.base.R as BaseR
import pdb.app.wording.R as WordingR

/**
 * Implements the click, long-click, adapter child-click and tab callbacks itself, so onViewCreated
 * can register `this` as the listener for the reaction, reply and close buttons.
 */
class FeedsPagerFragmentPerf :
    BaseFragment<HomeFeedsViewModel>(
        R.layout.fragment_story_feeds_pager_perf,
        HomeFeedsViewModel::class.java,
        true
    ),
    OnItemChildClickListener, View.OnClickListener, View.OnLongClickListener, FeedTabListener {

    companion object {
        /**
         * The persisted like count is compared against this after every like. Going from 7 to 8
         * likes asks InAppRateSheet.showIfNeeded, and so does every later like (9, 10, …).
         */
        private const val MAX_LIKE_COUNT = 8
    }

    /**
     * The single state behind the Compose overlay in setupOverlayActions. showNoMoreFeeds fills
     * it. showNextFeed and showPreviousFeed copy it with visible set to false, so the title and
     * actions stay in place while AnimatedVisibility hides it.
     */
    data class OverlayActionsState(
        val title: String,
        val actions: List<OverlayActionButton> = emptyList(),
        val bgImageModel: Any? = null,
        val visible: Boolean,
        val actionTitle: String? = null
    )

    /**
     * An entry of the overlayActions queue. Its id selects the branch in checkOverlayDisplay and
     * is the key for replacing or removing it. Its index orders the queue ascending, so the entry
     * with the largest index is the one displayed.
     */
    data class OverlayAction(
        val id: String,
        val index: Int = 0,
        val payload: Any? = null
    ) {
        companion object
    }

    /**
     * The pending target is read and cleared before anything else, so a cancelled pick (an empty
     * result) also forgets it. A non-empty result saves only the first picked uri, against the
     * story captured when the picker opened, at the view model's current index. Nothing is saved
     * when the fragment has no context or no story was captured.
     */
    private val mediaPicker =
        registerForActivityResult(MatisseContract()) { resources ->
            val target = pendingSendTarget
            pendingSendTarget = null
            if (resources.isNotEmpty()) {
                val context = context ?: return@registerForActivityResult
                if (target == null) {
                    return@registerForActivityResult
                }
                viewModel.saveStoryImage(context, target, resources.first().uri, viewModel.selectedIndex)
            }
        }

    /**
     * Created on first use through getViewModel and cast. The overlay branches and the preference
     * flows in onViewCreated both read it, so it is first touched once the view exists.
     */
    internal val preferenceViewModel by lazy {
        getViewModel(IRLPreferenceViewModel::class.java, true) as IRLPreferenceViewModel
    }

    /**
     * The factory binds from requireView(), which throws when the fragment has no view. Methods
     * that can run without one check `view == null` before reading binding.
     */
    internal val binding: FragmentStoryFeedsPagerPerfBinding by ViewBindingDelegate {
        FragmentStoryFeedsPagerPerfBinding.bind(it.requireView())
    }

    // distance from the top of the screen to the player card
    private val playerTopMargin = dpToPx(52) + PullDimens.statusBarHeight()

    /**
     * On first access the item is inflated and inserted at index 0, beneath the other children of
     * `playerTouchParent`. Later accesses return the same binding until the view is destroyed.
     */
    private var itemBindingCache: ItemProfileFeedComposeBinding? = null
    /**
     * Because the item root goes in at index 0 of playerTouchParent, views added later to that
     * parent, such as the swipe guide, draw above the story item.
     */
    val itemBinding: ItemProfileFeedComposeBinding
        get() = itemBindingCache ?: ItemProfileFeedComposeBinding.inflate(layoutInflater).also {
            itemBindingCache = it
            binding.playerTouchParent.addView(
                it.root,
                0,
                FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
                )
            )
        }

    /**
     * Starts as an empty, invisible state, so the Compose block in setupOverlayActions shows
     * nothing until showNoMoreFeeds publishes a visible one.
     */
    private val overlayActionsState = MutableLiveData(OverlayActionsState(title = "", visible = false))
    /**
     * Holds at most one entry per id, because addOverlayAction replaces duplicates, and stays
     * sorted by OverlayAction.index. Only the last entry is displayed, and an empty list hides the
     * player overlay.
     */
    private val overlayActions: ArrayList<OverlayAction> = arrayListOf()

    /**
     * Built on first use with no-op callbacks. Its clear() runs whenever the page-change listener
     * sees the selected index change.
     */
    private val overlayHelper by lazy {
        FeedTipsController(requireContext(), {}, {})
    }

    /**
     * Assigned in onViewCreated and never cleared. Pause, resume, visibility and click handling
     * all call into it, so they depend on onViewCreated having run.
     */
    internal lateinit var storyFeedBinder: StoryFeedBinder
    private var swipeGuideView: IRLSwipeGuideView? = null
    /**
     * The pending 3-second job from showSwipeGuideDelayed. Every tab-up cancels and restarts it. A
     * long press on the player cancels it and marks the guide done.
     */
    private var swipeGuideJob: Job? = null
    /**
     * The reply button's current pulse. It is cancelled before a new pulse starts, and
     * stopPulseAnimation cancels it and resets both scales to 1.
     */
    private var pulseAnimator: Animator? = null
    /**
     * Read only by isReactionOverlayHidden. While it is null, that check reports the overlay as
     * hidden.
     */
    private var reactionOverlay: PlayerOverlayActionView? = null
    private var storyEditorDisplay: StoryEditorDisplay? = null
    private var playerOverlay: PlayerOverlayActionView? = null
    private var beFriendsView: BeFriendsView? = null
    private var playerStatusView: PlayerStatusView? = null
    /**
     * This is not the pager position. It counts the page changes that outlasted the 3-second tip
     * delay and is incremented inside that job. At 1 the rewind tips may show, at 2 nothing does,
     * and from 3 on the preference tips may show.
     */
    private var selectedIndex = 0
    /**
     * Restored in onViewCreated from the user-scoped "irlLiked" key and written back after each
     * like, so the count carries over between sessions for the same user.
     */
    private var likeCount = 0
    /**
     * Read only in onVisibilityChanged. When it is true, the next visible transition clears it and
     * pauses playback, both immediately and again on the next resume.
     */
    private var pendingRefresh = false
    /**
     * Consumed when the fragment becomes visible. True marks the binder's player overlay as
     * reacted and hides it if it has no content. The value is reset to null either way.
     */
    private var pendingLikeReaction: Boolean? = null
    /**
     * The story under the pager when the image picker opened. The picked image is saved against it
     * even if the page changed while the picker was up.
     */
    private var pendingSendTarget: ProfileStory? = null
    /**
     * Points at the layout's feedInputPanel once onViewCreated has wired it. onBackPressed and
     * onKeyboardChanged go through this reference, so they do nothing after onDestroyView clears
     * it.
     */
    private var inputPanel: InputPanel? = null

    /**
     * Acts only for a ProfileFeedAdapter whose item at the position is a ProfileFeed. The item
     * itself is then not used; only the mute button does anything, flipping the shared mute flag.
     */
    override fun onItemChildClick(adapter: BaseAdapter<*>, view: View, position: Int) {
        if (adapter is ProfileFeedAdapter) {
            adapter.getItem(position) as? ProfileFeed ?: return
            if (view.id == R.id.ivVolumeMute) {
                toggleVolumeMute()
            }
        }
    }

    /**
     * Returns true for every long click, marking it consumed so no click follows the long press.
     */
    override fun onLongClick(v: View?): Boolean {
        return true
    }

    /**
     * Each id maps to one action. ivMore pauses the pager before looking for a feed, so playback
     * stays paused even when no feed is bound.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivMore -> {
                storyFeedBinder.getPagerController()?.pause()
                val feed = currentProfileFeed() ?: return
                showMoreActions(feed)
            }

            R.id.ivVolumeMute -> {
                toggleVolumeMute()
            }

            R.id.ivReaction -> {
                // A like is refused when isLikeLimited is true; that path may itself have shown
                // the verification sheet.
                if (isLikeLimited()) {
                    return
                }
                // The first time, a guide sheet appears instead of the like, and the sheet's
                // confirm button performs the like. Once KvStore reports the scoped key as shown,
                // the like happens directly.
                if (!KvStore.shownBefore(UserContext.scopedKey("irlLikeReactionGuide"))) {
                    showLikeGuideAlert()
                } else {
                    likeStory()
                }
            }

            R.id.ivReply -> {
                if (isLikeLimited()) {
                    return
                }
                // The panel is allowed to follow window insets before it is shown against the view
                // lifecycle. Its visibility callback then pauses the pager and enables the back
                // callback.
                binding.feedInputPanel.setAcceptInset(true)
                binding.feedInputPanel.show(viewLifecycleOwner.lifecycle)
            }

            R.id.ivClose -> {
                // Works like the like guide: the first close shows a sheet whose confirm runs
                // dislikeStory, and later closes dislike directly.
                if (!KvStore.shownBefore(UserContext.scopedKey("irlCloseGuide"))) {
                    showCloseGuideAlert()
                } else {
                    dislikeStory()
                }
            }
        }
    }

    /**
     * Advances only from the image reaction's end callback, so the next feed is bound after the
     * animation finishes.
     */
    private fun dislikeStory() {
        logEvent("meetStoryDislike")
        binding.reactionAnimView.playImageReaction { showNextFeed() }
    }

    /**
     * Its single OK action runs dislikeStory, so confirming the guide also dislikes the current
     * story.
     */
    private fun showCloseGuideAlert() {
        ActionAlertSheet.show(
            parentFragmentManager,
            ActionAlertSheet.Style(
                BaseR.drawable.ic_irl_close,
                AnnotatedString(getString(WordingR.string.irl_close_guide_alert_title)),
                AnnotatedString(getString(WordingR.string.irl_close_guide_alert_subtitle)),
                listOf(
                    ActionAlertSheet.Action(
                        BaseR.id.common_ok,
                        AnnotatedString(getString(WordingR.string.irl_close_guide_alert_add_action)),
                        Color(colorOf(BaseR.color.gray_02))
                    )
                )
            ),
            onAction = {
                dislikeStory()
            }
        )
    }

    /**
     * Returns early without a view, because every step after this touches binding. The order of
     * steps is: mark the button reacted, ask the view model to open the current story, play the
     * like animation (which advances on finish), then persist the incremented count. For example,
     * 7 likes becomes 8, 8 is stored, and the rate sheet is requested.
     */
    private fun likeStory() {
        if (view == null) return
        logEvent("meetStoryLike")
        binding.ivReaction.reacted = true
        currentProfileFeed()?.let {
            val story = storyFeedBinder.getCurrentStoryItem()
            // tryOpenStory runs only when both a bound feed and a current story item exist;
            // otherwise only the animation and the count change.
            if (story != null) {
                viewModel.tryOpenStory(it, story.story)
            }
        }
        binding.reactionAnimView.playLikeReaction { showNextFeed() }
        likeCount += 1
        KvStore.putInt(UserContext.scopedKey("irlLiked"), likeCount)
        if (likeCount >= MAX_LIKE_COUNT) {
            InAppRateSheet.showIfNeeded(parentFragmentManager, "irlLike")
        }
    }

    /**
     * Mirrors showCloseGuideAlert: the sheet's single action runs likeStory, so confirming the
     * guide also likes the story.
     */
    private fun showLikeGuideAlert() {
        ActionAlertSheet.show(
            parentFragmentManager,
            ActionAlertSheet.Style(
                BaseR.drawable.ic_irl_like,
                AnnotatedString(getString(WordingR.string.irl_reaction_guide_alert_title)),
                AnnotatedString(getString(WordingR.string.irl_reaction_guide_alert_subtitle)),
                listOf(
                    ActionAlertSheet.Action(
                        BaseR.id.common_ok,
                        AnnotatedString(getString(WordingR.string.common_like)),
                        Color(colorOf(BaseR.color.gray_02))
                    )
                )
            ),
            onAction = {
                likeStory()
            }
        )
    }

    /**
     * Acts only while the reply panel is visible. It hides the panel and disables the back
     * callback so the next back press is handled elsewhere.
     */
    override fun onBackPressed() {
        if (inputPanel?.visibility == View.VISIBLE) {
            inputPanel?.hide()
            backCallback.isEnabled = false
        }
    }

    /**
     * On becoming visible, several steps run: the pager height is fixed if none is known, the
     * status bar flag is set, a view is recorded, the track plays unless muted, pending flags are
     * consumed, more feeds load if needed, and a relayout is queued. On becoming hidden, both the
     * pager and the current track pause.
     */
    override fun onVisibilityChanged(visible: Boolean) {
        super.onVisibilityChanged(visible)
        if (visible) {
            if (view != null) {
                val count = ProfileFeedAdapter.pagerHeightData.value
                // A null or non-positive height from pagerHeightData means no height is known yet.
                // The measured height of playerTouchParent is then passed in just before its next
                // draw.
                if ((count ?: 0) <= 0) {
                    binding.playerTouchParent.doOnPreDraw {
                        storyFeedBinder.updateHeight(it.height)
                    }
                }
            }
            activity?.let {
                PullDimens.setStatusBarLight(it, false)
            }
            val profileFeed = currentProfileFeed()
            if (profileFeed != null) {
                viewModel.recordStoryView(profileFeed.user.id, viewModel.selectedIndex)
                // Only an explicit true counts as muted; null plays. A preloaded track resumes by
                // url. Any other track is parsed into a Uri and played once without looping.
                if (IRLTrack.volumeMuted.value != true) {
                    profileFeed.track?.url?.let {
                        if (playerManager().isPreloaded(it)) {
                            playerManager().play(it)
                        } else {
                            playerManager().play(Uri.parse(it), playWhenReady = true, looping = false)
                        }
                    }
                }
            }
            if (pendingRefresh) {
                pendingRefresh = false
                pausePlaybackOnResume()
            }
            // Visibility is one of the two places that top up the list. The page-change listener
            // is the other.
            if (viewModel.needsMoreItems()) {
                viewModel.loadFeeds()
            }
            if (pendingLikeReaction == true) {
                storyFeedBinder.playerOverlay?.apply {
                    setReacted(true)
                    if (!isNotEmpty()) {
                        visibility = View.GONE
                    }
                }
            }
            pendingLikeReaction = null
            scheduleLayoutUpdate()
        } else {
            storyFeedBinder.getPagerController().pause()
            currentProfileFeed()?.track?.url?.let {
                playerManager().pause(it)
            }
        }
    }

    /**
     * Pauses immediately and again when the view lifecycle resumes. Fragment onResume calls
     * resume() on the pager, and the view lifecycle reaches RESUMED after the fragment's onResume,
     * so the second pause has the last word.
     */
    fun pausePlaybackOnResume() {
        storyFeedBinder.getPagerController()?.pause()
        viewLifecycleOwner.lifecycle.doOnResume(true) {
            storyFeedBinder.getPagerController()?.pause()
        }
    }

    /**
     * Order matters here. The like count is restored first, then the input panel is wired, and the
     * binder is created before anything that reads it (layout params, touch listeners, flows).
     * initFeeds runs before the saved index is selected, and overlay composition comes last.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        logEvent("connectStoriesCreated")
        scheduleLayoutUpdate()
        likeCount = KvStore.getInt(UserContext.scopedKey("irlLiked"), 0)
        binding.feedInputPanel.apply {
            // Returning true means the send was handled. For a non-Boom reply, the notification
            // permission dialog is requested first. If the activity is not a BaseActivity or has
            // no permission launcher, the method returns false and no reply is sent. When no story
            // item is bound, nothing is sent but true is still returned.
            setOnSend { text ->
                val story = storyFeedBinder.getCurrentStoryItem()
                if (story != null) {
                    if (replyType != InputPanel.ReplyType.Boom) {
                        val context = requireContext()
                        val activity = requireActivity() as? BaseActivity ?: return@setOnSend false
                        val launcher = activity.permissionLauncher ?: return@setOnSend false
                        NotificationPermissionDialog.requestNotify(context, permissionLauncher = launcher)
                    }
                    viewModel.replyToStory(
                        story,
                        text.toString(),
                        viewModel.selectedIndex,
                        inputPanel?.replyType ?: InputPanel.ReplyType.Normal
                    )
                }
                true
            }
            // The current story is captured before the picker launches, so mediaPicker's callback
            // knows where to save the image.
            setOnPickImages { matisse ->
                pendingSendTarget = storyFeedBinder.getCurrentStoryItem()
                mediaPicker.launch(matisse)
            }
            // While the panel is open the pager is paused and the back callback is enabled, so
            // back closes the panel first. Closing the panel resumes the pager.
            setOnVisibilityChanged { visible ->
                if (visible) {
                    storyFeedBinder.getPagerController().pause()
                } else {
                    storyFeedBinder.getPagerController().resume()
                }
                backCallback.isEnabled = visible
            }
            setupInsetObserver(view)
            inputPanel = this
        }
        // The glow's last argument is false on low-end devices. The glow then starts disabled and
        // gone; setReacted later toggles only isEnabled.
        binding.bgReactionLight.setGlow(
            colorOf(BaseR.color.solid_feed_work),
            dpToPxFor(16, requireContext()).toFloat(),
            dpToPxFor(16, requireContext()).toFloat(),
            !DevicePerformance.isLowEnd()
        )
        binding.bgReactionLight.isEnabled = false
        binding.bgReactionLight.gone()
        binding.ivReaction.setOnClickListener(this)
        binding.ivReply.setOnClickListener(this)
        binding.ivClose.setOnClickListener(this)

        // A new IrlFeedViewModel is attached to the current user context on every view creation
        // and read straight back. The `!!` depends on that attach having stored it.
        UserContext.current().attach(IrlFeedViewModel())
        val storyAttachment = UserContext.current().getAttachment(IrlFeedViewModel::class.java)!!
        // Evaluated on each call, so the edit prompt follows storyCount as it changes.
        val needEditProfile = { storyAttachment.storyCount <= 0 }
        // The edit-profile overlay event opens profile settings and logs only for users who
        // already have stories. A long press while the swipe guide is shown or pending marks the
        // guide done and fades it out. A story request opens the report/block sheet.
        storyFeedBinder = StoryFeedBinder(
            itemBinding,
            object : StoryEventListener {},
            { event ->
                if (event == OverlayEvent.EDIT_PROFILE) {
                    openProfileSetting()
                    if (storyAttachment.storyCount > 0) {
                        logEvent("meetEditClick")
                    }
                }
            },
            onNeedEdit = { needEditProfile() },
            onLongPress = {
                if (swipeGuideView != null || swipeGuideJob != null) {
                    // Written under the unscoped key, which isSwipeGuideDone also accepts, so the
                    // guide counts as done for every user on the device.
                    KvStore.putBoolean("IRLSwipeGuideDone", true)
                    swipeGuideView?.fadeOut {
                        swipeGuideView = null
                    }
                    swipeGuideJob?.cancel()
                    swipeGuideJob = null
                }
            },
            onStoryRequest = {
                showReportBlockActions()
            }
        )
        // Sets an estimated height before the first layout: screen height minus 50dp, the top
        // margin and the nav bar. For example, on a 2400px screen at 3x density with a 72px status
        // bar and a 48px nav bar, the margin is 156+72=228 and the height is
        // 2400−150−228−48=1974px. The pre-draw and layout listeners below replace this with the
        // measured height.
        binding.playerTouchParent.updateLayoutParams<ViewGroup.MarginLayoutParams> {
            topMargin = playerTopMargin
            storyFeedBinder.updateHeight(
                resources.displayMetrics.heightPixels - dpToPx(50) - playerTopMargin - navBarHeight
            )
        }
        binding.playerTouchParent.doOnPreDraw {
            storyFeedBinder.updateHeight(it.height)
        }
        // Keeps the binder's height in step with every later layout pass, such as inset or nav bar
        // changes.
        binding.playerTouchParent.addOnLayoutChangeListener { _, _, top, _, bottom, _, _, _, _ ->
            storyFeedBinder.updateHeight(bottom - top)
        }

        // Each tab-up restarts the delayed swipe guide.
        binding.root.onTabUp = { showSwipeGuideDelayed() }
        // The user's first stories (a non-empty list) bind the profile shown again.
        launch {
            IrlFilterFlow(storyAttachment.feed).take(1).collectLatest { storyFeedBinder.rebindStory() }
        }
        // Captured by the page-change listener and reset to false after each change. While it is
        // false and the reaction overlay is visible, the pager restarts instead of resuming.
        var ignoreBack = false
        // Dragging pauses the pager; lifting the finger resumes the reaction animation.
        binding.playerTouchParent.setOnDragOrMove {
            storyFeedBinder.getPagerController()?.pause()
        }
        binding.playerTouchParent.setOnUp {
            binding.reactionAnimView.resume()
        }
        // While pressed, the user info and the action buttons are hidden; they return when the
        // press ends.
        binding.playerTouchParent.setOnPress {
            storyFeedBinder.setUserInfoHidden(it)
            binding.actionLayout.alpha = if (it) 0F else 1F
        }
        // These locals outlive single page changes for this view. Because of firstEnter, the first
        // change preloads the track even when the index still equals lastPager's initial 0.
        var firstEnter = true
        var lastPager = 0
        var commentAnimJob: Job? = null
        // Each page change runs in this order: reset the scroll and UI, sync the track with the
        // mute flag, record the view and reaction state, restart or resume the pager, top up the
        // feeds, then schedule the 3-second tips job.
        storyFeedBinder.setOnPageChanged { profileFeed ->
            parentFragmentManager.setFragmentResultListener("rewindVisible", viewLifecycleOwner) { _, _ ->
            }
            binding.actionLayout.alpha = 1F
            viewModel.updateCurrentPosition(viewModel.selectedIndex)
            storyFeedBinder.resetScroll()
            storyFeedBinder.setUserInfoHidden(false)
            val current = currentProfileFeed()
            current?.track?.url?.let {
                if (IRLTrack.volumeMuted.value == true) {
                    playerManager().pause(it)
                } else {
                    playerManager().play(it)
                }
            }
            if (current != null) {
                // Views are recorded and tracks preloaded only while oldVisibility is true.
                if (oldVisibility) {
                    viewModel.recordStoryView(current.user.id, viewModel.selectedIndex)
                }
                setReacted(current.isReacted)
            }
            if (oldVisibility && (viewModel.selectedIndex != lastPager || firstEnter)) {
                current?.track.preload()
            }
            // A changed index clears tips and restarts the pager. The check below can restart it a
            // second time.
            if (viewModel.selectedIndex != lastPager) {
                overlayHelper.clear()
                storyFeedBinder.getPagerController().restart()
            }
            // Restarts from the first story while the reaction overlay is visible; otherwise
            // resumes inside this feed, passing its id and story count.
            if (!ignoreBack && !isReactionOverlayHidden()) {
                storyFeedBinder.getPagerController().restart()
            } else {
                storyFeedBinder.getPagerController().resumeFrom(profileFeed.id, profileFeed.stories.size)
            }
            if (lastPager != viewModel.selectedIndex) {
                storyFeedBinder.resetScroll()
                stopPulseAnimation()
            }
            if (viewModel.needsMoreItems()) {
                viewModel.loadFeeds()
            }
            lastPager = viewModel.selectedIndex
            firstEnter = false
            ignoreBack = false
            binding.reactionAnimView.resume()
            commentAnimJob?.cancel()
            // Each page change cancels the previous pending tips job. Only pages stayed on for 3
            // seconds reach the tips and increment selectedIndex, so fast swiping leaves it
            // unchanged.
            commentAnimJob = launch {
                delay(3000)
                // Until the first like the reply button pulses; reply tips once two likes exist, rewind tips
                // on the first page waited on, preference tips from the third on.
                if (likeCount == 0) startPulseAnimation()
                if (likeCount >= 2) showReplyTips()
                selectedIndex += 1
                if (selectedIndex <= 1) showRewindTips() else if (selectedIndex >= 3) showPreferenceTips()
            }
            showRelationGuide()
            // The profile shown is kept for the rewind sheet.
            (viewModel.getCurrentItem() as? ProfileFeed)?.let { viewModel.tryAddProfileFeed(it) }
        }
        // Claims only touches within the bottom 80dp of the player area. For example, with a
        // height of 1974px at 3x density, y must lie between 1734 and 1974.
        binding.playerTouchParent.setScaleInterceptor { event ->
            val top = binding.playerTouchParent.height - dpToPxF(80)
            val bottom = binding.playerTouchParent.height.toFloat()
            val y = event.y
            top <= y && y <= bottom
        }
        launch {
            viewModel.uiStateFlow.collect { state ->
                // A new attractive profile rebinds the preview only while the preview shows.
                state.attractiveProfile.consume()?.let {
                    if (storyEditorDisplay?.visibility == View.VISIBLE) bindStoryPreview(it)
                }
                // A user with no story of their own gets the add-your-story block; a story withdraws it.
                state.showNoIRLBlock.consume()?.let { if (it) addOverlayAction(OverlayAction("noIrlBlock")) else removeOverlayAction("noIrlBlock") }
                // Rebinds the preview with null only while no player overlay is visible and neither
                // "noIrlBlock" nor "guideCountIn" is queued.
                if (playerOverlay?.visibility != View.VISIBLE
                    && overlayActions.none { it.id == "noIrlBlock" || it.id == "guideCountIn" }
                ) {
                    bindStoryPreview(null)
                }
            }
        }
        launch {
            val lifecycle = lifecycle
            // Events arriving after the lifecycle is destroyed are dropped. One event can carry
            // several fields, and each present field is handled in the order below.
            viewModel.eventFlow.onEach { uiEvent ->
                if (lifecycle.currentState == Lifecycle.State.DESTROYED) {
                    return@onEach
                }
                // True shows the blocking loader, false resets it, and null leaves it unchanged.
                val showLoading = uiEvent.isLoading
                if (showLoading != null) {
                    if (showLoading) {
                        showBlockAlert()
                    } else {
                        resetLoadingDialog()
                    }
                }
                // A reply moves on only when it belongs to the item now selected.
                val replySuccessPosition = uiEvent.replySuccessPosition
                if (replySuccessPosition != null && replySuccessPosition == viewModel.selectedIndex) {
                    showNextFeed()
                }
                // After a reset (a saved filter) item 0 is bound when it is a ProfileFeed.
                if (uiEvent.resetToFirst == true) {
                    (viewModel.selectItem(0) as? ProfileFeed)?.let { storyFeedBinder.setStory(it) }
                }
                // The reported alert appears only for an explicit true.
                if (uiEvent.isReportSuccess == true) {
                    showReportedAlert()
                }
                uiEvent.replyBadWord?.let { showBadWordAlert(it) }
                // LOADING and ERROR create the status view if needed. Any other state only resets
                // an existing status view to NONE and never creates one.
                val loadState = uiEvent.initLoadState
                if (loadState != null) {
                    when (loadState) {
                        LoadState.LOADING -> obtainPlayerStatusView().setState(loadState)
                        LoadState.ERROR -> obtainPlayerStatusView().setState(loadState)
                        else -> playerStatusView?.setState(LoadState.NONE)
                    }
                }
                val commentUpgrade = uiEvent.irlCommentUpgrade
                // A new dialog is built for each event carrying an upgrade. Confirm routes through
                // CommentUpgradeClickListener.
                if (commentUpgrade != null) {
                    AppAlertDialog(
                        requireContext(),
                        commentUpgrade.title,
                        commentUpgrade.description,
                        clickListener = CommentUpgradeClickListener(commentUpgrade)
                    ).addActionsArray(
                        arrayOf(
                            AppAlertDialog.AlertAction(BaseR.id.common_ok, commentUpgrade.confirmText),
                            AppAlertDialog.AlertAction(BaseR.id.common_cancel, commentUpgrade.cancelText)
                        )
                    ).show()
                }
                // A like upgrade opens its sheet with the event's data.
                val likeUpgrade = uiEvent.irlLikeUpgrade
                if (likeUpgrade != null) {
                    IRLLikeUpgradeSheet.show(parentFragmentManager, likeUpgrade)
                }
            }.catchErrors().collect()
        }
        // True only for the first list this view collects; it is passed to FeedListUpdateCoroutine
        // and then cleared.
        var firstList = true
        launch {
            viewModel.feedListFlow.collectLatest {
                // The list ends the loading that its load showed, as on the legacy page.
                resetLoadingDialog()
                // The list the view model already held when this view was made selects the item it was on.
                FeedListUpdateCoroutine(this@FeedsPagerFragmentPerf).invoke(it, firstList)
                firstList = false
            }
        }
        // Feeds initialise before the saved index is applied. "FeedTabIndex" is the key
        // onSaveInstanceState writes, and -1 is passed when it is missing.
        viewModel.initFeeds()
        if (savedInstanceState != null) {
            val index = savedInstanceState.getInt("FeedTabIndex", -1)
            viewModel.selectItem(index)
        }
        launch {
            UserContext.current().ensureUserInfo()
                .filterNotNull()
                .map { it.isProUser() }
                .distinctUntilChanged()
                .collectLatest {
                }
        }
        launch {
            EventBus.watch(action = {
                // Only FeedResetEvent acts; any other event is ignored.
                if (it is FeedResetEvent) viewModel.resetFeeds()
            })
        }
        if (!UserContext.isVisitor(UserContext.currentUserId())) {
            launch {
                UserContext.current().userConfigState
                    .map { it }
                    .filterNotNull()
                    .map { it }
                    .take(1)
                    .collectLatest {
                    }
            }
        }
        launch {
            // Only the confirm states that the popups' answers set after the view is made: the loader, then the feeds again.
            preferenceViewModel.uiState
                .distinctUntilChangedBy { it.confirmState }
                .drop(1)
                .onEach { PreferenceLoadingCollector(this@FeedsPagerFragmentPerf)(it) }
                .map { it.genderFilter }
                .collectLatest {
                }
        }
        // The filters' gender and LGBTQ popup flags queue or withdraw their overlays.
        launch { PreferenceStateFlow(preferenceViewModel.uiState).collect { PopupFlagsCollector(this@FeedsPagerFragmentPerf)(it) } }
        // Runs after every flow is launched; its Compose content reads overlayActionsState from
        // then on.
        setupOverlayActions()
    }

    /** PreferenceLoadingCollector's loader while a filter is being confirmed. */
    fun showLoading() = showBlockAlert()

    /** PreferenceLoadingCollector's refresh once a filter confirm ends: the feeds load again from the start. */
    fun refreshHomeFeed() = viewModel.resetFeeds()

    override fun onTabSelected() {
    }

    override fun onTabReselected() {
    }

    /**
     * The overlay is clipped with dpToPxF(24) as the corner size, filled black, and given an empty
     * click handler. Its title, optional action title and action texts are centred in a column.
     */
    fun setupOverlayActions() {
        binding.overlayCompose.setContent {
            val state = overlayActionsState.observeAsState().value
            if (state != null) {
                AnimatedVisibility(
                    visible = state.visible,
                    modifier = Modifier
                        .clip(RoundedCornerShape(dpToPxF(24)))
                        .background(Color.Black)
                        .fillMaxSize()
                        .appClickable {}
                ) {
                    Column(
                        modifier = Modifier.fillMaxSize(),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        BasicText(text = state.title)
                        state.actionTitle?.let {
                            BasicText(text = it)
                        }
                        // Actions render in list order. Only "travelBack" and "wonderChat" have
                        // click handlers.
                        state.actions.forEach { action ->
                            BasicText(
                                text = action.title,
                                modifier = Modifier.clickable {
                                    // Travel back opens the rewind sheet (premium inside); wonder chat opens its waiting screen.
                                    if (action.id == "travelBack") {
                                        showRewindSheet()
                                    } else if (action.id == "wonderChat") {
                                        WonderChatClick.invoke()
                                    }
                                }
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * The profile picked in the sheet is looked up by id. Only a ProfileFeed found in the list is
     * bound; any other result leaves the current story in place.
     */
    fun showRewindSheet() {
        logEvent("meetRewindClick")
        ProfileRewindSheet.show(parentFragmentManager) { profile ->
            val feed = viewModel.findPositionById(profile.id) as? ProfileFeed
            if (feed != null) {
                storyFeedBinder.setStory(feed)
            }
        }
    }

    /**
     * Returns null without a view, so callers that run after onDestroyView skip the binder.
     */
    private fun currentProfileFeed(): ProfileFeed? {
        if (view == null) return null
        return storyFeedBinder.getStory()
    }

    /**
     * Only the gender and LGBTQ popups pass true; every other overlay branch keeps the story item
     * visible.
     */
    fun hideFeedItem(hide: Boolean) {
        itemBinding.root.visibility = if (!hide) View.VISIBLE else View.GONE
    }

    /**
     * Created once per view and appended on top of root's children with the shared player margins.
     * Later calls return the cached instance until onDestroyView clears it.
     */
    fun obtainPlayerOverlay(): PlayerOverlayActionView {
        if (playerOverlay == null) {
            val view = PlayerOverlayActionView(requireContext())
            val params = FrameLayout.LayoutParams(-1, -1).apply {
                bottomMargin = dpToPx(8)
                topMargin = playerTopMargin
                marginStart = dpToPx(12)
                marginEnd = dpToPx(12)
            }
            addOverlayView(view, params = params)
            view.blurView.visibility = View.GONE
            view.setRoundCorner(24)
            playerOverlay = view
        }
        return playerOverlay!!
    }

    /**
     * The default index -1 appends the view above all existing children. Other indexes insert it
     * beneath later children.
     */
    fun addOverlayView(view: View, index: Int = -1, params: FrameLayout.LayoutParams) {
        binding.root.addView(view, index, params)
    }

    private fun stopPulseAnimation() {
        pulseAnimator?.cancel()
        binding.ivReply.scaleX = 1F
        binding.ivReply.scaleY = 1F
        binding.bgReplyGradient.scaleX = 1F
        binding.bgReplyGradient.scaleY = 1F
    }

    /**
     * Null hides the preview without creating it. A feed creates the display if needed, but binds
     * the user and track and shows page 0 only when setStories returns true; otherwise earlier
     * content stays.
     */
    private fun bindStoryPreview(feed: IRLFeed?) {
        if (feed == null) {
            storyEditorDisplay?.visibility = View.GONE
            return
        }
        obtainStoryEditorDisplay()
        if (storyEditorDisplay?.setStories(feed.stories()) == true) {
            storyEditorDisplay?.bindUser(feed.user, feed.track, true)
            storyEditorDisplay?.showPage(0)
        }
    }

    /**
     * Inserted at index 2 of root, which needs root to already hold at least two children, so
     * overlays appended later draw above it.
     */
    fun obtainStoryEditorDisplay(): StoryEditorDisplay {
        if (storyEditorDisplay == null) {
            val display = StoryEditorDisplay(requireContext())
            storyEditorDisplay = display
            display.setPreviewFlag(true)
            display.setRoundCorner(24)
            val params = FrameLayout.LayoutParams(-1, -1).apply {
                topMargin = playerTopMargin
                marginStart = dpToPx(12)
                marginEnd = dpToPx(12)
            }
            addOverlayView(display, 2, params)
        }
        return storyEditorDisplay!!
    }

    /**
     * Uses wrap-content height, centred with 68dp margins on both sides. Inside onDismiss,
     * `this.view` is the fragment's view, because the local `view` shadows it; the next feed is
     * bound only while that view exists.
     */
    private fun obtainBeFriendsView(): BeFriendsView {
        var view = beFriendsView
        if (view == null) {
            view = BeFriendsView(requireContext())
            beFriendsView = view
            val params = FrameLayout.LayoutParams(-1, -2).apply {
                gravity = Gravity.CENTER
                marginStart = dpToPx(68)
                marginEnd = marginStart
            }
            addOverlayView(view, params = params)
            view.onDismiss = {
                if (this.view != null) {
                    showNextFeed()
                }
            }
        }
        return view
    }

    /**
     * The empty click listener makes the status view clickable, so taps on it do not fall through
     * to the player. Retry calls loadFeeds(true).
     */
    private fun obtainPlayerStatusView(): PlayerStatusView {
        if (playerStatusView == null) {
            val view = PlayerStatusView(requireContext())
            view.setOnClickListener { }
            view.setBackgroundResource(BaseR.color.window_bg)
            val params = FrameLayout.LayoutParams(-1, -1).apply {
                topMargin = playerTopMargin
                marginStart = dpToPx(12)
                marginEnd = dpToPx(12)
                bottomMargin = dpToPx(8)
            }
            addOverlayView(view, params = params)
            view.setRoundCorner(24)
            view.onErrorRetryClick = {
                viewModel.loadFeeds(true)
            }
            playerStatusView = view
        }
        return playerStatusView!!
    }

    /**
     * Keeps the button's reacted mark and the glow's enabled state in step.
     */
    private fun setReacted(reacted: Boolean) {
        binding.ivReaction.reacted = reacted
        binding.bgReactionLight.isEnabled = reacted
    }

    /**
     * Each animator runs 1000ms per direction with repeatCount 11 in REVERSE mode, giving 12 runs
     * (6 shrink-and-grow cycles, about 12s). The icon and the gradient scale together.
     */
    private fun startPulseAnimation() {
        pulseAnimator?.cancel()
        val set = AnimatorSet()
        set.playTogether(
            ObjectAnimator.ofPropertyValuesHolder(
                binding.ivReply,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1F, 0.8F),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1F, 0.8F)
            ).apply {
                duration = 1000
                repeatCount = 11
                repeatMode = ValueAnimator.REVERSE
            },
            ObjectAnimator.ofPropertyValuesHolder(
                binding.bgReplyGradient,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1F, 0.8F),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1F, 0.8F)
            ).apply {
                duration = 1000
                repeatCount = 11
                repeatMode = ValueAnimator.REVERSE
            }
        )
        set.start()
        pulseAnimator = set
    }

    /**
     * Returns silently when there is no previous item. A ProfileFeed hides the no-more overlay and
     * is bound; a NoMoreItem shows that overlay; any other item type changes nothing.
     */
    fun showPreviousFeed(withAnimation: Boolean = true) {
        val feed = viewModel.movePrevious() ?: return
        if (feed is ProfileFeed) {
            overlayActionsState.value = overlayActionsState.value?.copy(visible = false)
            storyFeedBinder.setStory(feed)
        } else if (feed is NoMoreItem) {
            showNoMoreFeeds(feed)
        }
    }

    /**
     * Same branches as showPreviousFeed, in the forward direction.
     */
    fun showNextFeed(withAnimation: Boolean = true) {
        val feed = viewModel.moveNext() ?: return
        if (feed is ProfileFeed) {
            overlayActionsState.value = overlayActionsState.value?.copy(visible = false)
            storyFeedBinder.setStory(feed)
        } else if (feed is NoMoreItem) {
            showNoMoreFeeds(feed)
        }
    }

    /**
     * Hides the action buttons. With needTravelBack, both buttons show and are joined by the "or"
     * title; without it, only wonder chat shows under the "try this" title.
     */
    internal fun showNoMoreFeeds(feed: NoMoreItem) {
        binding.actionLayout.visibility = View.GONE
        val title = getString(WordingR.string.player_no_more_tick_tock_title)
        val travelBack = OverlayActionButton(
            "travelBack",
            "\u21a9\ufe0f ${getString(WordingR.string.player_travel_back)}",
            Color.Black,
            Color.White
        )
        val wonderChat = OverlayActionButton(
            "wonderChat",
            getString(WordingR.string.wonder_chat),
            toComposeColor(colorOf(BaseR.color.bg_02)),
            Color.Transparent,
            Brush.linearGradient(listOf(Color(0xFFFB9A71), Color(0xFFFBBF72)))
        )
        overlayActionsState.value = OverlayActionsState(
            title = title,
            actions = listOfNotNull(
                if (feed.needTravelBack) travelBack else null,
                wonderChat
            ),
            visible = true,
            actionTitle = if (feed.needTravelBack) {
                getString(WordingR.string.common_or)
            } else {
                getString(WordingR.string.irl_try_this)
            }
        )
    }

    /**
     * The first cell is a header with id 0. Block and report are error-coloured buttons, and
     * clicks go to onReportBlockAction.
     */
    private fun showReportBlockActions() {
        BottomAction.create(
            arrayOf(
                BottomAction.ActionGroup(
                    arrayOf(
                        BottomAction.TextCell(
                            0,
                            getString(WordingR.string.irl_story_report_block_title),
                            textColor = colorOf(BaseR.color.gray_04)
                        ),
                        BottomAction.ButtonCell(
                            BaseR.id.common_block,
                            getString(WordingR.string.irl_block_hide_profile),
                            textColor = colorOf(BaseR.color.sematic_error),
                            showDivider = true
                        ),
                        BottomAction.ButtonCell(
                            BaseR.id.common_report,
                            getString(WordingR.string.common_report),
                            textColor = colorOf(BaseR.color.sematic_error),
                            showDivider = true
                        )
                    )
                ),
                BottomAction.createCancelGroup(requireContext())
            ),
            clickListener = { view ->
                onReportBlockAction(view)
            }
        ).show(parentFragmentManager, "BottomAction")
    }

    /**
     * Both actions advance at once without waiting for the block call or the report sheet to
     * finish. Either does nothing when no feed is bound.
     */
    private fun onReportBlockAction(view: View) {
        when (view.id) {
            BaseR.id.common_block -> {
                val feed = currentProfileFeed()
                if (feed != null) {
                    viewModel.blockUser(feed)
                    showNextFeed()
                }
            }

            BaseR.id.common_report -> {
                val feed = currentProfileFeed()
                if (feed != null) {
                    ReportRulesPickerSheet.show(parentFragmentManager, ReportType.USER, feed.user.id)
                    showNextFeed()
                }
            }
        }
    }

    /**
     * The only non-cancel button uses common_ok; onMoreAction turns it into reportBlock for the
     * feed captured when the sheet opened.
     */
    fun showMoreActions(feed: ProfileFeed) {
        BottomAction.create(
            arrayOf(
                BottomAction.ActionGroup(
                    arrayOf(
                        BottomAction.ButtonCell(
                            BaseR.id.common_ok,
                            getString(WordingR.string.chat_report_block),
                            textColor = colorOf(BaseR.color.sematic_error)
                        )
                    )
                ),
                BottomAction.createCancelGroup(requireContext(), colorOf(BaseR.color.gray_01))
            ),
            clickListener = { view ->
                onMoreAction(feed, view)
            }
        ).show(parentFragmentManager, "BottomAction")
    }

    private fun onMoreAction(feed: ProfileFeed, view: View) {
        if (view.id == BaseR.id.common_ok) {
            viewModel.reportBlock(feed)
        }
    }

    /**
     * The rejected text is captured so editReply can put it back into the panel for editing.
     */
    private fun showBadWordAlert(content: String) {
        AppAlert(
            requireContext(),
            getString(WordingR.string.alert_are_you_sure),
            getString(WordingR.string.profile_reply_bad_word_alert_content),
            onClick = {
                editReply(content)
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

    /**
     * Refills the panel only when the current item is a ProfileFeed. It enables the back callback
     * directly, so back closes the panel.
     */
    private fun editReply(content: String) {
        val feed = viewModel.getCurrentItem() as? ProfileFeed
        if (feed != null) {
            val panel = binding.feedInputPanel
            panel.setReplyContent(feed, storyFeedBinder.getCurrentStoryItem(), lifecycle, content)
            panel.show(lifecycle)
            backCallback.isEnabled = true
        }
    }

    /**
     * Keyboard changes are forwarded to the panel while it is referenced.
     */
    override fun onKeyboardChanged(height: Int, visible: Boolean) {
        super.onKeyboardChanged(height, visible)
        inputPanel?.onKeyboardChanged(height, visible)
    }

    private fun showReportedAlert() {
        AppAlert(
            requireContext(),
            getString(WordingR.string.player_reported_title),
            icon = R.drawable.img_alert_report
        ).setActions(
            arrayOf(
                AlertPopup.Action(
                    0,
                    getString(WordingR.string.common_got_it),
                    colorOf(BaseR.color.gray_02)
                )
            )
        ).show()
    }

    /**
     * A nav bar change queues a root relayout for the next draw.
     */
    override fun onNavBarChanged(inset: Int) {
        super.onNavBarChanged(inset)
        scheduleLayoutUpdate()
    }

    /**
     * Checks the done state both before and after the 3-second delay, because a long press may
     * mark the guide done in between. The first run adds the guide into playerTouchParent above
     * the story item with 12/12/8/8dp margins; later runs fade the existing guide back in.
     */
    internal fun showSwipeGuideDelayed() {
        if (!isSwipeGuideDone()) {
            swipeGuideJob?.cancel()
            swipeGuideJob = launch {
                delay(3000)
                if (!isSwipeGuideDone()) {
                    if (swipeGuideView == null) {
                        val parent = binding.playerTouchParent
                        val guideView = IRLSwipeGuideView(requireContext())
                        swipeGuideView = guideView
                        guideView.setRoundCorner(24)
                        val params = FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT
                        ).apply {
                            marginStart = dpToPx(12)
                            marginEnd = dpToPx(12)
                            bottomMargin = dpToPx(8)
                            topMargin = bottomMargin
                        }
                        parent.addView(guideView, params)
                    } else {
                        swipeGuideView?.fadeIn()
                    }
                }
            }
        }
    }

    fun openProfileSetting() {
        Router.toUserProfileSetting()
    }

    /**
     * A null flag counts as unmuted, so the first toggle mutes. The result is stored under a key
     * built from the user id. Unmuting plays the current track, resuming it if it was preloaded.
     */
    fun toggleVolumeMute() {
        val muted = IRLTrack.volumeMuted.value
        IRLTrack.setVolumeMuted(!(muted ?: false))
        KvStore.putBoolean(
            "IRLVolumeMuted${UserContext.currentUserId()}",
            IRLTrack.volumeMuted.value == true
        )
        if (IRLTrack.volumeMuted.value != true) {
            currentProfileFeed()?.track?.url?.let {
                if (playerManager().isPreloaded(it)) {
                    playerManager().play(it)
                } else {
                    playerManager().play(Uri.parse(it), playWhenReady = true, looping = false)
                }
            }
        }
    }

    /**
     * Requests a root layout just before the next draw; it does nothing without a view.
     */
    fun scheduleLayoutUpdate() {
        val view = view ?: return
        view.doOnPreDraw {
            binding.root.requestLayout()
        }
    }

    private fun isReactionOverlayHidden() =
        reactionOverlay == null || reactionOverlay?.visibility != View.VISIBLE

    /**
     * Shows only the last queued action. For example, if noIrlBlock and genderPopup are both
     * queued with index 0, the stable sort keeps insertion order, so whichever was added last is
     * displayed.
     */
    fun checkOverlayDisplay() {
        if (overlayActions.isEmpty()) {
            hideFeedItem(false)
            playerOverlay?.visibility = View.GONE
            return
        }
        val action = overlayActions.last()
        val view = obtainPlayerOverlay()
        view.visibility = View.VISIBLE
        when (action.id) {
            "enableLocation" -> {
                // Each text-based branch first empties the compose slot, so a popup composed
                // earlier does not stay under the new texts.
                hideFeedItem(false)
                view.composeView.setContent { }
                view.setTexts(
                    getString(WordingR.string.irl_enable_location_block_text),
                    getString(WordingR.string.irl_nearby_location_request_action),
                    null
                )
                view.addActionTitle("").visibility = View.GONE
                view.tvTitle.textSize = 20F
                view.tvPrimaryAction.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                    topMargin = dpToPx(48)
                }
                view.setActionClickListeners({
                    preferenceViewModel.enableLocation(true)
                })
            }

            "meTime" -> {
                // The title is built with spans: a 600-weight white heading, a blank line, then a
                // 14sp description in 85% white. The primary action turns me-time off.
                hideFeedItem(false)
                view.composeView.setContent { }
                val title = PBDTextView.SafeSpannableStringBuilder(rangeInvalidAction = {}).apply {
                    inSpans(
                        FontColorSpan(
                            view.tvTitle.typeface.withWeight(600, false),
                            colorOf(BaseR.color.white)
                        )
                    ) {
                        append(getString(WordingR.string.irl_feed_me_time_off_title))
                    }
                    append("\n")
                    append("\n")
                    inSpans(
                        FontColorSpan(
                            view.tvTitle.typeface.withWeight(600, false),
                            colorOf(BaseR.color.solid_white_85)
                        ),
                        AbsoluteSizeSpan(spToPx(14, requireContext()))
                    ) {
                        append(getString(WordingR.string.irl_feed_me_time_off_desc))
                    }
                }
                view.setTexts(
                    SpannedString(title),
                    getString(WordingR.string.irl_feed_turn_off_me_time),
                    null
                )
                view.addActionTitle("").visibility = View.GONE
                view.tvTitle.textSize = 20F
                view.tvPrimaryAction.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                    topMargin = dpToPx(48)
                }
                view.setActionClickListeners({
                    viewModel.turnOffMeTime()
                })
            }

            "guideCountIn" -> {
                // Both buttons remove this entry, hide the preview and call countMeIn. The
                // secondary button also opens the tab customisation screen.
                hideFeedItem(false)
                view.composeView.setContent { }
                val title = getString(WordingR.string.irl_feed_old_user_guide_title)
                val primary = getString(WordingR.string.count_me_in)
                val secondary = PBDTextView.SafeSpannableStringBuilder(rangeInvalidAction = {}).apply {
                    append(getString(WordingR.string.irl_not_interested))
                    append("\n")
                    inSpans(AbsoluteSizeSpan(spToPx(12, requireContext()))) {
                        append(getString(WordingR.string.irl_not_interested_turn_off_setting))
                    }
                }
                view.setTexts(title, primary, SpannedString(secondary))
                view.tvSecondaryAction.updatePadding(top = dpToPx(4), bottom = dpToPx(4))
                view.tvSecondaryAction.minHeight = dpToPx(48)
                val secondaryBg = RoundRectDrawable(dpToPxF(24), dpToPxF(24))
                secondaryBg.setStroke(colorOf(BaseR.color.solid_white_75), dpToPxF(1))
                view.setSecondaryBg(secondaryBg)
                view.tvTitle.textSize = 24F
                view.actionTitle?.visibility = View.GONE
                view.setActionClickListeners(
                    {
                        removeOverlayAction("guideCountIn")
                        bindStoryPreview(null)
                        viewModel.countMeIn()
                        logEvent("countMeInClick")
                    },
                    {
                        logEvent("notInterestedClick")
                        removeOverlayAction("guideCountIn")
                        bindStoryPreview(null)
                        viewModel.countMeIn()
                        startActivity(Intent(requireContext(), CustomizeTabsActivity::class.java))
                    }
                )
            }

            "noIrlBlock" -> {
                // The subtitle is added visibly at 20sp semi-bold; the primary action opens the
                // story editor.
                hideFeedItem(false)
                view.composeView.setContent { }
                view.setTexts(
                    getString(WordingR.string.irl_user_no_irls_block_title),
                    getString(WordingR.string.irl_no_more_add_story),
                    null
                )
                val subtitle = view.addActionTitle(getString(WordingR.string.irl_user_no_irls_block_subtitle_v2))
                subtitle.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                    topMargin = dpToPx(16)
                }
                subtitle.visibility = View.VISIBLE
                subtitle.textSize = 20F
                subtitle.setFontWeight(TextWeight.SemiBold)
                view.tvPrimaryAction.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                    topMargin = dpToPx(48)
                }
                view.setActionClickListeners(OpenStoryEditorAction)
            }

            "genderPopup" -> {
                // Composes the screen only while genderFilter is non-null. Choosing an option
                // removes this entry first and then submits the option.
                hideFeedItem(true)
                logEvent("meetGenderPreferenceShow")
                view.composeView.setContent {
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
                // Offers two fixed options; a choice removes this entry and passes the option to
                // LgbtqSelectHandler.
                hideFeedItem(true)
                logEvent("meetLgbtqShow")
                view.composeView.setContent {
                    GenderOptionScreen(
                        R.drawable.img_irl_lgbtq_popup,
                        getString(WordingR.string.irl_lgbtq_popup_title),
                        null,
                        listOf(
                            Option("No", "no", "\ud83d\ude45\u200d\u2640\ufe0f"),
                            Option("Yes", "yes", "\u2705")
                        ),
                        getString(WordingR.string.irl_gender_popup_bottom_hint)
                    ) { option ->
                        removeOverlayAction("lgbtqPopup")
                        LgbtqSelectHandler(this@FeedsPagerFragmentPerf)(option)
                    }
                }
            }

            else -> {
            }
        }
    }

    /**
     * Returns true when the like is blocked and the verification alert was shown.
     */
    fun showVerifyAlertIfNeeded(): Boolean {
        // With no user info at all, the like counts as blocked and no alert is shown. A pro user
        // is never blocked. A non-pro user passes only with at least one story and at least one
        // verification flag not equal to false (null counts as passing); otherwise the sheet shows
        // and true is returned.
        val userInfo = UserContext.current().ensureUserInfo().value ?: return true
        if (!userInfo.isProUser()) {
            if (UserContext.current().requireAttachment(IrlFeedViewModel::class.java).storyCount > 0 &&
                (userInfo.autoVerified != false || userInfo.manualVerified != false)
            ) {
                return false
            }
            ActionAlertSheet.show(
                parentFragmentManager,
                ActionAlertSheet.Style(
                    BaseR.drawable.img_irl_limit_emoji,
                    AnnotatedString(getString(WordingR.string.birth_edit_profile_no_face_title)),
                    AnnotatedString(getString(WordingR.string.birth_edit_profile_no_face_content)),
                    listOf(
                        ActionAlertSheet.Action(
                            BaseR.id.common_ok,
                            AnnotatedString(getString(WordingR.string.irl_no_photo_like_alert_add_action)),
                            Color(colorOf(BaseR.color.gray_02))
                        )
                    )
                ),
                onAction = {
                    Router.toUserProfileSetting()
                }
            )
            return true
        }
        return false
    }

    /**
     * The bubble is registered with root's arrowBubbleTextViews so dismissTips can remove it. It
     * sits at the top end, below playerTopMargin.
     */
    private fun showPreferenceTips() {
        if (view != null && !KvStore.shownBefore(UserContext.scopedKey("irlPreferenceTips"))) {
            val tips = ArrowBubbleTextView(requireContext())
            binding.root.arrowBubbleTextViews.add(tips)
            tips.textView.setText(WordingR.string.irl_preference_popper_tips)
            tips.arrowOffsetRatio = 1F
            addOverlayView(
                tips,
                params = FrameLayout.LayoutParams(-2, -2).apply {
                    gravity = Gravity.END
                    topMargin = playerTopMargin
                    marginEnd = dpToPx(16)
                }
            )
        }
    }

    /**
     * Acts only when the current user's relation level is exactly 1 and the per-user
     * "IRLRelationGuideShow:" flag is unset. It publishes the binder's two images, plus an
     * optional deep link, as the "irlRelationGuide" fragment result.
     */
    private fun showRelationGuide() {
        val isClosestRelation = currentProfileFeed()?.user?.compatibilityRelation()?.level == 1
        if (isClosestRelation) {
            if (!KvStore.getBoolean("IRLRelationGuideShow:" + UserContext.currentUserId())) {
                val images = storyFeedBinder.getEmptyContent()
                if (images != null) {
                    parentFragmentManager.setFragmentResult(
                        "irlRelationGuide",
                        Bundle().apply {
                            putParcelable("bitmap", images.first)
                            putParcelable("codee", images.second)
                            currentProfileFeed()?.user?.fourLetter()?.jumpLink?.let {
                                putString("deeplinkUrl", it)
                            }
                        }
                    )
                }
            }
        }
    }

    /**
     * Anchored 104dp above the bottom centre with the arrow pointing down; returns whether a
     * bubble was added.
     */
    private fun showReplyTips(): Boolean {
        if (view != null && !KvStore.shownBefore(UserContext.scopedKey("irlReplyTips"))) {
            val tips = ArrowBubbleTextView(requireContext())
            binding.root.arrowBubbleTextViews.add(tips)
            tips.textView.setText(WordingR.string.irl_reply_popper_tips)
            tips.arrowGravity = Gravity.BOTTOM
            tips.arrowOffsetRatio = 0.5F
            addOverlayView(
                tips,
                params = FrameLayout.LayoutParams(-2, -2).apply {
                    gravity = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
                    bottomMargin = dpToPx(104)
                }
            )
            return true
        }
        return false
    }

    /**
     * Placed at the top end, 56dp in from the edge.
     */
    private fun showRewindTips() {
        if (view != null && !KvStore.shownBefore(UserContext.scopedKey("irlRewindsTips"))) {
            val tips = ArrowBubbleTextView(requireContext())
            tips.arrowOffsetRatio = 1F
            binding.root.arrowBubbleTextViews.add(tips)
            tips.textView.setText(WordingR.string.irl_rewind_popper_tips)
            addOverlayView(
                tips,
                params = FrameLayout.LayoutParams(-2, -2).apply {
                    gravity = Gravity.END
                    topMargin = playerTopMargin
                    marginEnd = dpToPx(56)
                }
            )
        }
    }

    /**
     * Replaces an entry with the same id in place or appends a new one, then stable-sorts by index
     * and redraws. For example, re-adding "noIrlBlock" keeps one entry, not two.
     */
    internal fun addOverlayAction(action: OverlayAction) {
        val index = overlayActions.indexOfFirst {
            it.id == action.id
        }.takeIf { it >= 0 }
        if (index != null) {
            overlayActions[index] = action
        } else {
            overlayActions.add(action)
        }
        overlayActions.sortBy { it.index }
        checkOverlayDisplay()
    }

    /**
     * With ids unique, this removes at most one entry. If the removed entry was the one shown, the
     * next last entry shows; if none remain, the overlay hides.
     */
    internal fun removeOverlayAction(id: String) {
        overlayActions.removeIf { it.id == id }
        checkOverlayDisplay()
    }

    /**
     * Blocks only when likeCount is above 4 and showVerifyAlertIfNeeded returns true. For example,
     * at 4 likes the check short-circuits to false without any alert, and at 5 the verification
     * runs.
     */
    fun isLikeLimited(): Boolean {
        UserContext.current().ensureUserInfo().value?.age()
        return likeCount > 3 && likeCount > 4 && showVerifyAlertIfNeeded()
    }

    /**
     * Either the user-scoped key or the device-wide key marks the guide done.
     */
    internal fun isSwipeGuideDone() =
        KvStore.getBoolean(UserContext.scopedKey("IRLSwipeGuideDone")) ||
            KvStore.getBoolean("IRLSwipeGuideDone")

    fun dismissTips() {
        binding.root.clearArrowBubbleTextViews()
    }

    /**
     * The pager pauses and resumes with the fragment; every resume also logs a view event.
     */
    override fun onPause() {
        super.onPause()
        storyFeedBinder.getPagerController()?.pause()
    }

    override fun onResume() {
        super.onResume()
        logEvent("connectStoriesView")
        storyFeedBinder.getPagerController()?.resume()
    }

    /**
     * Stopping the fragment stops the current track's playback, not just pauses it.
     */
    override fun onStop() {
        super.onStop()
        currentProfileFeed()?.track?.url?.let {
            playerManager().stopPlayback(it)
        }
    }

    /**
     * Writes the index only while a view exists; onViewCreated reads it back under the same key.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (view != null) {
            outState.putInt("FeedTabIndex", viewModel.selectedIndex)
        }
    }

    /**
     * The panel callbacks are detached so it cannot call into this fragment after its view is
     * gone, and the player manager is stopped.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        inputPanel?.setOnVisibilityChanged(null)
        inputPanel?.setOnSend(null)
        inputPanel?.setOnPickImages(null)
        inputPanel = null
        // Views created for the old layout are dropped so they are rebuilt in the new one.
        itemBindingCache = null
        playerOverlay = null
        storyEditorDisplay = null
        playerStatusView = null
        beFriendsView = null
        swipeGuideView = null
        reactionOverlay = null
        playerManager().stop(true)
    }
}
