/*
 * Runs the story editor and the story preview screen. onViewCreated waits for the scroller's first
 * pre-draw and then calls bindContent. bindContent reads the uri, id, uid, scene and track
 * arguments and fills storyEditorDisplay with pages: either the current user's feed stories plus a
 * new page for a picked uri, or another user's stories loaded by the view model. In edit mode it
 * connects the mask editor, the style panel and the keyboard insets, and Done captures the current
 * frame and passes it to the view model with the mask editor. One coroutine collects
 * viewModel.uiState and consumes its events, while mute state combines the global IRLTrack switch
 * with muteState and drives PlayerManager.
 */
package pdb.app.user.irl.editor

import android.net.Uri
import android.os.Bundle
import android.util.Size
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.platform.ComposeView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.doOnPreDraw
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import github.leavesczy.matisse.MatisseContract
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach
import pdb.app.base.R
import pdb.app.base.common.PickImages
import pdb.app.base.inset.ImeDeferringInsetsAnimationCallback
import pdb.app.base.inset.InsetsObserver
import pdb.app.base.router.Router
import pdb.app.base.toast.AppToast
import pdb.app.base.toast.showCommonError
import pdb.app.base.ui.BaseFragment
import pdb.app.common.UserContext
import pdb.app.common.report.ReportRulesPickerSheet
import pdb.app.repo.irl.IRLTrack
import pdb.app.repo.irl.Story
import pdb.app.repo.irl.playTrack
import pdb.app.repo.user.UserItem
import pdb.app.user.R as UserR
import pdb.app.user.databinding.FragmentStoryEditorBinding
import pdb.app.user.irl.IRLUserMoreInfoView
import pdb.app.user.irl.editor.stickers.LabelMetaData
import pdb.app.user.irl.createMoreInfoState
import pdb.app.repo.user.User
import pdb.app.user.irl.editor.widgets.StoryMaskEditorView
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import pdb.app.wording.R as WordingR
import unnamed.AppLog
import unnamed.AppAlertDialog
import unnamed.IrlFeedViewModel
import unnamed.JsonParser
import unnamed.PickImageRequest
import unnamed.PlayerManager
import unnamed.SystemBars
import unnamed.DisplayBlock
import unnamed.IRLActions
import unnamed.KeyValueStore
import unnamed.KeyboardHelper
import unnamed.LoadState
import unnamed.ReportType
import unnamed.StoryPage
import unnamed.ViewBindingDelegate
import unnamed.catchErrors
import unnamed.clipToRoundedOutlineDp
import unnamed.colorOf
import unnamed.combineLatest
import unnamed.doOnDestroy
import unnamed.dp
import unnamed.hide
import unnamed.logEvent
import unnamed.navigateBack
import unnamed.screenWidth
import android.content.res.ColorStateList
import unnamed.updateEditorSize

class StoryEditorFragment : BaseFragment<StoryEditorViewModel>(
    UserR.layout.fragment_story_editor,
    StoryEditorViewModel::class.java
), View.OnClickListener {

    /**
     * When the picker returns nothing, this does nothing. Otherwise the first item replaces the
     * current page together with the pending story, if one is set. The story is then cleared, so a
     * later pick does not reuse it.
     */
    internal val mediaPickerLauncher = registerForActivityResult(MatisseContract()) {
        if (it.isNotEmpty()) {
            loadMedia(it.first().uri, story)
            story = null
        }
    }

    /**
     * Follows the same flow as the media picker. A null result and an empty result are both
     * ignored.
     */
    private val imagePickerLauncher = registerForActivityResult(PickImages()) {
        val uri = it?.firstOrNull()
        if (uri != null) {
            loadMedia(uri, story)
            story = null
        }
    }

    /**
     * Holds the story that the next picked media is applied to. It is cleared after every pick
     * that delivers a uri.
     */
    internal var story: Story? = null

    private var userMoreInfoView: IRLUserMoreInfoView? = null
    private var composeView: ComposeView? = null

    /**
     * Comes from the "track" argument. When it is present, Done publishes it instead of saving a
     * story, and preview plays it ahead of the feed's own track.
     */
    private val track: IRLTrack? by lazy {
        arguments?.getParcelable<IRLTrack>("track")
    }

    /**
     * Read as `audible` in the combination below, so false here counts as muted. It starts true
     * and is set again in bindContent to isPreview && track != null.
     */
    private val muteState = MutableLiveData(true)

    // Muted when the global switch is on or this screen has no audible track.
    private val volumeMutedLiveData: LiveData<Boolean> = combineLatest(
        IRLTrack.volumeMuted,
        muteState
    ) { muted, audible ->
        muted == true || audible != true
    }

    /**
     * A missing argument bundle or key reads as false. When true, it skips the label tips dialog
     * and the automatic start of editing, and it logs onboarding events.
     */
    private val isOnBoarding: Boolean by lazy {
        arguments?.getBoolean("OnBoarding") == true
    }

    /**
     * Binds against requireView(), so it can only be used while the fragment has a view.
     */
    private val binding: FragmentStoryEditorBinding by ViewBindingDelegate { f: StoryEditorFragment -> FragmentStoryEditorBinding.bind(f.requireView()) }

    /**
     * Swaps the picked media into the current page, then taps Done 250 ms later. The new page
     * therefore goes through the same checks as a manual Done: track publish, the empty-label tips
     * and closing the editor.
     */
    fun loadMedia(uri: Uri, story: Story?) {
        binding.storyEditorDisplay.replaceCurrentStory(uri, story)
        launch {
            delay(250)
            binding.tvDone.performClick()
        }
    }

    /**
     * Creates the action bar once and caches it in composeView. Later calls, which come on each
     * uiState emission that has a feed, return the same view instead of adding another. Award
     * shows only for someone else's feed with a channel, like only when hasChannel is false, chat
     * for anyone but the current user, and edit never. A null hasChannel shows neither award nor
     * like.
     */
    private fun requireActions(): ComposeView {
        val value = composeView
        return if (value != null) {
            value
        } else {
            ComposeView(requireContext()).also { view ->
                composeView = view
                view.setContent {
                    val state = viewModel.uiState.collectAsState().value
                    val irlFeed = state.feed.value
                    // The content draws nothing until the state holds a feed.
                    if (irlFeed != null) {
                        val isMe = UserContext.isMe(irlFeed.user.id)
                        IRLActions(
                            showAward = irlFeed.hasChannel == true && !isMe,
                            showChat = !isMe,
                            showEdit = false,
                            showLike = !isMe && irlFeed.hasChannel == false,
                            chatState = LoadState.NONE,
                            isReacted = state.isReacted,
                            onRequestAwardClick = AwardsSheetOpener(this, irlFeed),
                            onRequestChatClick = {
                                viewModel.chatWith(irlFeed.user.id)
                            },
                            onRequestEditClick = {
                            },
                            onRequestLikeClick = {
                                viewModel.markReacted(irlFeed.user.id)
                            }
                        )
                    }
                }
                // Places the bar centred at the bottom of the root ConstraintLayout, 114 dp above
                // the bottom edge.
                val params =
                    ConstraintLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                params.bottomMargin = 114.dp
                binding.root.addView(view, params)
            }
        }
    }

    /**
     * Created on first use and appended to displayContent with a 12 dp top margin. A report
     * request opens the rules sheet only when a uid argument exists.
     */
    private fun ensureUserMoreInfoView(): IRLUserMoreInfoView {
        val value = userMoreInfoView
        return if (value != null) {
            value
        } else {
            IRLUserMoreInfoView(requireContext()).also { view ->
                userMoreInfoView = view
                binding.displayContent.addView(view, LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).also {
                    it.topMargin = 12.dp
                })
                view.onReportRequest = {
                    arguments?.getString("uid")?.let { userId ->
                        ReportRulesPickerSheet.show(
                            childFragmentManager,
                            ReportType.USER,
                            userId
                        )
                    }
                }
            }
        }
    }

    /**
     * Keeps the tab panel above the keyboard plus the navigation bar. The three local vars are
     * shared by all the callbacks. Example: with a 48 px nav bar and a 300 px keyboard, the panel
     * is moved up 348 px and the tab padding becomes 348. When the keyboard closes, the offset
     * falls back to 48, so the panel stays visible.
     */
    private fun setupInsets(view: View) {
        var navBarHeight = 0
        var imeAnimating = false
        var imeHeight = 0
        val stylePanel = binding.storyEditorPanel
        val tabPanel = binding.viewPanelTabs
        stylePanel.tabPanelView = tabPanel
        InsetsObserver(
            view,
            { height ->
                navBarHeight = height
                // While the keyboard animates, the nav bar callback leaves the padding alone, so
                // it does not overwrite the larger keyboard-driven value.
                if (!imeAnimating) {
                    stylePanel.setTabBottomPadding(navBarHeight)
                }
            },
            { change ->
                val height = change.height(false)
                // Any keyboard height counts as animating. This gates both the progress listener
                // and the nav bar callback.
                imeAnimating = height > 0
                imeHeight = height
                setPanelOffset(tabPanel, imeHeight + navBarHeight)
                stylePanel.setTabBottomPadding(imeHeight + navBarHeight)
            },
            animationDelegate = ImeDeferringInsetsAnimationCallback(
                progressListener = { height, _ ->
                    if (imeAnimating) {
                        imeHeight = height
                        setPanelOffset(tabPanel, imeHeight + navBarHeight)
                        stylePanel.setTabBottomPadding(imeHeight + navBarHeight)
                    }
                },
                startListener = {
                },
                endListener = {
                    setPanelOffset(tabPanel, imeHeight + navBarHeight)
                    stylePanel.setTabBottomPadding(imeHeight + navBarHeight)
                }
            )
        )
    }

    /**
     * Shown when Done is tapped outside onboarding with no stickers. Cancel saves without labels,
     * and OK starts a new label instead. It shows nothing if the fragment has no context.
     */
    private fun showLabelTipsDialog() {
        val dialog = AppAlertDialog(
            context = context ?: return,
            title = getString(WordingR.string.editor_add_label_tips_title),
            content = getString(WordingR.string.editor_add_label_tips_content),
            clickListener = this::onMaskButtonClick
        )
        dialog.addActionsArray(
            arrayOf(
                AppAlertDialog.AlertAction(
                    id = R.id.common_cancel,
                    text = getString(WordingR.string.editor_add_label_save_incomplete),
                    color = colorOf(R.color.gray_02),
                    backgroundColor = 0
                ),
                AppAlertDialog.AlertAction(
                    id = R.id.common_ok,
                    text = getString(WordingR.string.editor_add_label_confirm),
                    color = colorOf(R.color.pbdgreen_04)
                )
            )
        ).show()
    }

    /**
     * Dispatches the label tips dialog buttons by their ids.
     */
    private fun onMaskButtonClick(view: View) {
        when (view.id) {
            R.id.common_ok -> {
                binding.storyMaskEditor.startEditing(null, true)
            }

            R.id.common_cancel -> {
                saveStory()
            }
        }
    }

    /**
     * Shown when uiState reports blocked content. Replace reopens the media picker, and the second
     * button opens the community guidelines.
     */
    private fun showContentBlockDialog(s: String) {
        AppAlertDialog(
            context = requireContext(),
            title = getString(WordingR.string.irl_content_block_title),
            content = getString(WordingR.string.irl_content_block_content),
            clickListener = this::onBlockDialogClick
        )
            .addActionsArray(
                arrayOf(
                    AppAlertDialog.AlertAction(
                        id = R.id.common_replace,
                        text = getString(WordingR.string.common_replace),
                        color = colorOf(R.color.sematic_error)
                    ),
                    AppAlertDialog.AlertAction(
                        id = R.id.common_share,
                        text = getString(WordingR.string.irl_read_community_guideline),
                        color = colorOf(R.color.sematic_error)
                    )
                ),
                false
            ).show()
    }

    /**
     * The guideline link comes from the user's url config, with a fixed link used when the config
     * has none.
     */
    private fun onBlockDialogClick(view: View) {
        if (view.id == R.id.common_replace) {
            mediaPickerLauncher.launch(PickImageRequest.create())
        } else if (view.id == R.id.common_share) {
            // Router.tryRoute receives whichever link was resolved above.
            val link = UserContext.current().userConfigState.value.urlConfig?.communityGuideLineLink
                ?: "https://www.community-guide.example/rules_guidelines"
            Router.tryRoute(link)
        }
    }

    /**
     * Moves the view up by offset pixels and hides it when offset is zero or less. For example,
     * offset 348 gives translationY -348 and a visible view.
     */
    private fun setPanelOffset(view: View, offset: Int) {
        view.translationY = -offset.toFloat()
        view.isVisible = offset > 0
    }

    /**
     * Closing the keyboard also closes the mask text editor. The view check is there because the
     * callback can arrive when binding has no view to use.
     */
    override fun onKeyboardChanged(height: Int, shown: Boolean) {
        super.onKeyboardChanged(height, shown)
        if (view != null && !shown) {
            binding.storyMaskEditor.dismissEditor()
        }
    }

    /**
     * Resizes bottomSafeSpace after a nav bar change. It skips this when there is no view, because
     * binding needs one.
     */
    override fun onNavBarChanged(height: Int) {
        super.onNavBarChanged(height)
        if (view != null) {
            binding.bottomSafeSpace.let { view ->
                val layoutParams = view.layoutParams
                layoutParams.height = navBarHeight
                view.layoutParams = layoutParams
            }
        }
    }

    /**
     * Done works in order: log the onboarding event, publish the track if one was passed, show the
     * tips when there are no stickers, then save. When the editor is open, the save waits 250 ms
     * after dismissing it.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            UserR.id.tvDone -> {
                if (isOnBoarding) logEvent("completeStoryClick_v2")
                if (track != null) {
                    viewModel.publishTrack(track ?: return)
                    return
                }

                if (!isOnBoarding && binding.storyMaskEditor.getStickers().isEmpty()) {
                    showLabelTipsDialog()
                    return
                }

                if (binding.storyMaskEditor.inEditorMode) {
                    binding.storyMaskEditor.dismissEditor()
                    launch {
                        delay(250)
                        saveStory()
                    }
                } else {
                    saveStory()
                }
            }

            UserR.id.tvBack -> {
                navigateBack()
            }

            // The prompt and style tabs both open the panel on their tab, clear the sticker
            // selection and hide the keyboard so it does not cover the panel.
            UserR.id.tvPromptTab -> {
                binding.storyEditorPanel.selectPromptTab()
                binding.storyEditorPanel.animateShow()
                binding.storyEditorPanel.visibility = View.VISIBLE
                binding.storyMaskEditor.deselectAll()
                KeyboardHelper.hide(activity)
            }

            UserR.id.tvStyleTab -> {
                binding.storyEditorPanel.selectStyleTab()
                binding.storyEditorPanel.animateShow()
                binding.storyEditorPanel.visibility = View.VISIBLE
                binding.storyMaskEditor.deselectAll()
                KeyboardHelper.hide(activity)
            }

            // Flips the global switch from the combined value and stores it under a key per user.
            // muteState is then set to the opposite of the global switch. Example: global off but
            // muteState false means muted; a tap sets global false and muteState true, so the
            // screen becomes audible.
            UserR.id.ivVolumeMute -> {
                IRLTrack.setVolumeMuted(!(volumeMutedLiveData.value ?: false))
                KeyValueStore.putBoolean(
                    "IRLVolumeMuted" + UserContext.currentUserId(),
                    IRLTrack.volumeMuted.value == true
                )
                muteState.value = !(IRLTrack.volumeMuted.value ?: false)
                // On unmute it resumes a preloaded url, or else starts playing the display's track
                // without looping.
                if (volumeMutedLiveData.value != true) {
                    binding.storyEditorDisplay.track?.url?.let { url ->
                        if (PlayerManager.get().isPreloaded(url)) {
                            PlayerManager.get().resume(url)
                        } else {
                            PlayerManager.get().play(Uri.parse(url), playWhenReady = true, looping = false)
                        }
                    }
                }
            }
        }
    }

    /**
     * Stops every player once the view is gone, so no sound keeps playing after the screen closes.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        PlayerManager.get().stopAll()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (isOnBoarding) logEvent("onboardingStoryEditorShow")
        // The "scene" flag means preview. Bottom actions are hidden only in preview without
        // showActions, and then the bottom spacer collapses to 0.
        val isPreview = requireArguments().getBoolean("scene")
        val showBottomAction = !isPreview || arguments?.getBoolean("showActions") == true
        if (!showBottomAction) {
            binding.tvBack.visibility = View.GONE
            binding.tvDone.visibility = View.GONE
            binding.bottomSafeSpace.let { space ->
                val layoutParams = space.layoutParams
                layoutParams.height = 0
                space.layoutParams = layoutParams
            }
        }
        binding.feedTopBar.updateLayoutParams<ViewGroup.MarginLayoutParams> {
            topMargin = SystemBars.statusBarHeight() + 6.dp
        }
        // bindContent waits for the scroller's first pre-draw, so the scroller height that later
        // becomes the display's minimum height is known.
        binding.displayScroller.doOnPreDraw {
            bindContent(isPreview, showBottomAction)
        }
    }

    /**
     * Does nothing when no frame can be captured. The editor size is recorded only when the mask
     * editor is wider than half the screen, and the view model receives the mask editor view
     * itself.
     */
    private fun saveStory() {
        binding.storyEditorDisplay.captureCurrentFrame()?.let {
            val story = it.page
            val background = it.bitmap
            if (binding.storyMaskEditor.measuredWidth > screenWidth / 2) {
                updateEditorSize(
                    Size(
                        binding.storyMaskEditor.measuredWidth,
                        binding.storyMaskEditor.measuredHeight
                    )
                )
                AppLog.debug("StoryEditor", "editor size updated")
            }
            viewModel.createOrUpdateStory(
                context = requireContext(),
                story = story,
                bitmap = background,
                maskEditorView = binding.storyMaskEditor,
                fromOnBoarding = isOnBoarding
            )
        }
    }

    /** UploadingStateHandler's loader: the base fragment's blocking loader, taken down again by refreshState. */
    fun showLoading(content: String) = showBlockAlert(content)

    fun refreshState() = resetLoadingDialog()

    /**
     * Runs once after the first layout. It sets up the shared views and then chooses between edit
     * and preview setup. If the user context cannot be created, it finishes the activity and shows
     * an error.
     */
    private fun bindContent(isPreview: Boolean, showBottomAction: Boolean) {
        val uri = arguments?.getParcelable<Uri>("uri")
        val storyId = arguments?.getString("id")
        val uid = arguments?.getString("uid")
        binding.viewPanelTabs.hide()
        binding.tvPromptTab.setOnClickListener(this)
        binding.tvStyleTab.setOnClickListener(this)
        binding.storyMaskEditor.clipToRoundedOutlineDp(24)
        binding.playerStatusView.clipToRoundedOutlineDp(24)
        binding.storyEditorPanel.clipToRoundedOutlineDp(24)
        // Forces one redraw of the mask editor just before it is first drawn.
        binding.storyMaskEditor.doOnPreDraw {
            it.invalidate()
        }
        // Only a preview that has a track argument starts audible.
        muteState.value = isPreview && track != null
        binding.ivVolumeMute.setOnClickListener(this)
        // Muting pauses the display track and greys the icon. Unmuting resumes the same url and
        // shows the volume icon.
        volumeMutedLiveData.observe(viewLifecycleOwner) { muted ->
            val url = binding.storyEditorDisplay.track?.url
            if (muted) {
                if (url != null) {
                    PlayerManager.get().pause(url)
                }
                binding.ivVolumeMute.imageTintList = ColorStateList.valueOf(colorOf(R.color.gray_03))
                binding.ivVolumeMute.setImageResource(R.drawable.ic_mute_volume)
            } else {
                binding.ivVolumeMute.imageTintList = ColorStateList.valueOf(colorOf(R.color.gray_01))
                if (url != null) {
                    PlayerManager.get().resume(url)
                }
                binding.ivVolumeMute.setImageResource(R.drawable.ic_volume_on)
            }
        }

        // Attaches a fresh IrlFeedViewModel to the current user context. Any failure here yields
        // null.
        val userContext =
            runCatching { UserContext.current().apply { attach(IrlFeedViewModel()) } }.getOrNull()
        if (userContext == null) {
            activity?.finish()
            AppToast.showCommonError()
        } else {
            // The attachment was added just above, which is why it is read with !!.
            val component = userContext.getAttachment(IrlFeedViewModel::class.java)!!

            val isVip = UserContext.isCurrentProUser()
            // Membership is read once at bind time, so a later change does not affect the
            // prediction: members see every page, others as many as their own stories allow.
            binding.storyEditorDisplay.blockToSeeMorePrediction = MaxVisibleCountCalculator(component, isVip, userContext)
            binding.storyEditorDisplay.setPreviewFlag(isPreview)
            // Only the first block is looked at. Off and NoVerified are shown, and any other value
            // clears the block.
            viewModel.blocks.observe(viewLifecycleOwner) { blocks ->
                val block = blocks?.firstOrNull()
                binding.storyEditorDisplay.blockToDisplay = (
                    if (block == DisplayBlock.Off || block == DisplayBlock.NoVerified) block else null
                )
            }

            // Makes the display at least as tall as the visible scroller.
            binding.displayScroller.doOnPreDraw {
                binding.storyEditorDisplay.minimumHeight = it.height
            }

            // Preview and other-user screens observe tips from the user's info and settings and
            // the feed. They also get a back button that finishes the activity.
            if (isPreview || !uid.isNullOrEmpty()) {
                viewModel.observeTips(
                    userContext.ensureUserInfo().filterNotNull().map { it.irlSettings },
                    userContext.ensureUserInfo().filterNotNull(),
                    component.feed
                )
                binding.ivBack.let { view ->
                    view.visibility = View.VISIBLE
                    view.setOnClickListener {
                        requireActivity().finish()
                    }
                }
            }
            // For the current user, each feed story becomes a page, and the uri goes only to the
            // page whose id matches. Example: feed [a, b], id "b", uri u gives pages a(null),
            // b(u). A uri with no id adds a new empty story at the end. For another user the list
            // stays empty while the feed loads.
            val storyContents = buildList {
                if (uid.isNullOrEmpty()) {
                    component.feed.value?.irls?.let { storyList ->
                        for (story in storyList) {
                            add(
                                StoryPage(
                                    story,
                                    if (story.id == storyId) uri else null,
                                    UserContext.currentUserId()
                                )
                            )
                        }
                    }
                    if (storyId.isNullOrEmpty() && uri != null) {
                        add(
                            StoryPage(
                                Story.createEmpty(),
                                uri,
                                UserContext.currentUserId()
                            )
                        )
                    }
                } else {
                    binding.playerStatusView.setState(LoadState.LOADING)
                    viewModel.loadPreviewFeed(uid)
                }
            }
            // Retry reloads the other user's feed and does nothing without a uid.
            binding.playerStatusView.onErrorRetryClick = {
                uid?.let { viewModel.loadPreviewFeed(it) }
            }
            binding.storyEditorDisplay.setStories(storyContents)
            binding.storyEditorDisplay.tabToSwitchPager = isPreview
            // A matching id opens that page, and no match leaves the position unchanged. A uri
            // with no id opens the last page, which is the new empty story.
            if (!storyId.isNullOrEmpty()) {
                val index = storyContents.indexOfFirst {
                    it.story.id == storyId
                }
                if (index >= 0) {
                    binding.storyEditorDisplay.goToPage(index, smooth = true)
                }
            } else if (uri != null) {
                binding.storyEditorDisplay.goToPage(
                    storyContents.lastIndex,
                    smooth = true
                )
            }
            binding.tvDone.setOnClickListener(this)
            binding.tvBack.setOnClickListener(this)
            binding.storyEditorPanel.setLifecycle(lifecycle)
            // Invisible rather than gone, so the layout keeps its space outside preview.
            binding.ivVolumeMute.isInvisible = !isPreview

            // Edit mode: the panel is connected to the mask editor, and the insets are observed on
            // the activity's decor view.
            if (!isPreview) {
                binding.root.setBackgroundColor(colorOf(R.color.content_bg))
                binding.tvTitle.setText(WordingR.string.irl_editor_add_title)
                binding.storyMaskEditor.editorPanel = binding.storyEditorPanel
                val decorView = requireActivity().window.decorView
                setupInsets(decorView)
                // An empty story starts a new label on the prompt tab, except during onboarding.
                // An existing story restores its labels. Missing metadata, unparsable metadata, or
                // labels that all have empty text start a new label instead.
                binding.storyEditorDisplay.currentStory?.let { content ->
                    if (content.story.isEmpty()) {
                        if (!isOnBoarding) {
                            binding.storyMaskEditor.startEditing(null, true)
                            binding.tvPromptTab.performClick()
                        }
                    } else {
                        val labelMetaData = content.story.labelMetadata
                        if (labelMetaData.isNullOrEmpty()) {
                            binding.storyMaskEditor.startEditing(null, true)
                            binding.tvPromptTab.performClick()
                        } else {
                            try {
                                // The stored metadata becomes the value of "labels", so it parses
                                // as LabelMetaData. Example: [{"text":"hi"}] is read as
                                // {"labels":[{"text":"hi"}]}.
                                val metaDataStr = "{ \"labels\":" + labelMetaData + "}"
                                val labels = JsonParser.gson()
                                    .fromJson(metaDataStr, LabelMetaData::class.java)
                                    .labels
                                    .filter { it.text.isNotEmpty() }
                                if (labels.isEmpty()) {
                                    binding.storyMaskEditor.startEditing(null, true)
                                    binding.tvPromptTab.performClick()
                                } else {
                                    binding.storyMaskEditor.addLabelsOnPreDraw(labels)
                                }
                            } catch (error: Throwable) {
                                AppLog.e("Base", error)
                                binding.storyMaskEditor.startEditing(null, true)
                                binding.tvPromptTab.performClick()
                            }
                        }
                    }
                }
            } else {
                // Preview mode: Done appears only with a track argument and visible bottom
                // actions.
                binding.storyEditorDisplay.parentScroller = binding.displayScroller
                binding.root.setBackgroundColor(colorOf(R.color.window_bg))
                binding.tvBack.setBackgroundResource(R.color.content_bg)
                binding.tvTitle.setText(WordingR.string.common_preview)
                binding.tvDone.isVisible = track != null && showBottomAction
                var currentTrack = track
                // Uses the feed's user, or else the current user's info.
                val item: UserItem? =
                    component.feed.value?.user ?: UserContext.current().ensureUserInfo().value
                // Another user's story is shown without the own profile header.
                val user = if (uid.isNullOrEmpty()) item else null
                // The own preview shows the user's name, hides the mask editor and prefers the
                // track argument over the feed track. The last bindUser flag is true only without
                // a track argument. The more-info view is filled only when the item is a User.
                if (user != null) {
                    binding.tvTitle.text = user.name()
                    binding.storyMaskEditor.visibility = View.GONE
                    val displayTrack = track ?: component.feed.value?.track
                    if (displayTrack != null) {
                        currentTrack = displayTrack
                    }
                    binding.storyEditorDisplay.bindUser(
                        user,
                        displayTrack,
                        true,
                        track == null
                    )
                    (user as? User)?.createMoreInfoState(
                        currentTrack,
                        user.coverUrl(),
                        user.mbti(),
                    )?.let { ensureUserMoreInfoView().state = it }
                }
                // Plays whichever track was chosen, muted when the combined mute value is true.
                playTrack(currentTrack, volumeMutedLiveData.value == true)
            }
            // Collects in the fragment's scope. Emissions are skipped once the view lifecycle
            // captured at bind time falls below CREATED, so binding is not touched after the view
            // is destroyed.
            launch {
                val viewLifecycle = viewLifecycleOwner.lifecycle
                viewModel.uiState
                    .onEach { state ->
                        if (!viewLifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)) {
                            return@onEach
                        }
                        // Done closes the editor; loading shows the uploading loader (StateCollectorCoroutine's first two steps).
                        state.isDone.consume()?.let(EnabledFlagRefresher(this@StoryEditorFragment))
                        state.isLoading.consume()?.let(UploadingStateHandler(this@StoryEditorFragment))
                        // A blocked picture or one with no face asks for another (StateCollectorCoroutine's last steps).
                        if (state.irlContentBlock.consume() == true) showContentBlockDialog("")
                        state.noFaceDetected.consume()?.let(NoFaceDialogShower(this@StoryEditorFragment))
                        // Another user's stories: the load state and, once loaded, their pages and user.
                        state.previewLoadState.consume()?.let { loading ->
                            binding.playerStatusView.setState(
                                if (loading) LoadState.LOADING
                                else if (state.previewFeed.value == null) LoadState.ERROR else LoadState.SUCCESS
                            )
                        }
                        // A loaded preview feed replaces all pages and hides the mask editor. The
                        // title, user and track come from state.feed, with the track argument
                        // still taking priority.
                        state.previewFeed.consume()?.let { stories ->
                            binding.storyMaskEditor.visibility = View.GONE
                            binding.storyEditorDisplay.setStories(stories.map { StoryPage(it, null, UserContext.currentUserId()) })
                            state.feed.value?.let { feed ->
                                binding.tvTitle.text = feed.user.name()
                                binding.storyEditorDisplay.bindUser(feed.user, track ?: feed.track, true)
                                playTrack(track ?: feed.track, volumeMutedLiveData.value == true)
                            }
                        }
                        // Creates the action bar on the first emission that has a feed.
                        // requireActions returns the cached view after that.
                        if (state.feed.value != null && showBottomAction) {
                            requireActions()
                        }
                    }
                    .catchErrors()
                    .collect()
            }
            // The display is captured in a local, so the destroy callback cancels its progress
            // animator without going through binding.
            val storyEditorDisplay = binding.storyEditorDisplay
            viewLifecycleOwner.lifecycle.doOnDestroy {
                storyEditorDisplay.cancelProgressAnimator()
            }
        }
    }
}
