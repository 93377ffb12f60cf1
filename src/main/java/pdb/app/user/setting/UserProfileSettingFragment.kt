/*
 * Builds the user's profile settings page: every tappable row reports to onClick, which passes the
 * view id to handleActionClick, and that method opens editors, pickers, web pages or other
 * screens. Image results from the Matisse and PickImages launchers go to cropAvatar or
 * cropBackground, which add a CropUploadFragment. Story image picks share pendingStoryId. The
 * replace action sets it; each story result callback reads it, clears it and then opens the story
 * editor. onViewCreated styles the views, starts view-model loading and state collectors, and then
 * replays a nonzero "tabId" argument as a click. Taps in the story carousel reach onItemClick,
 * whose bottom sheets pass their buttons to handleStoryCardAction.
 */
package pdb.app.user.setting

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import github.leavesczy.matisse.MatisseContract
import java.io.File
import pdb.app.base.R
import pdb.app.base.common.PickImages
import pdb.app.base.router.Router
import pdb.app.base.toast.AppToast
import pdb.app.base.toast.showWarningMessage
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.ui.BottomAction
import pdb.app.base.web.WebBrowserActivity
import pdb.app.base.wigets.FlowLabelsView
import pdb.app.billing.BillingSubscriberFragment
import pdb.app.billing.PremiumIRLSlot
import pdb.app.base.wigets.StateLayout
import pdb.app.common.BaseUserFragment
import pdb.app.common.UserContext
import pdb.app.fundation.music.DeezerMusicPicker
import pdb.app.repo.deezer.DeezerHeader
import pdb.app.repo.irl.toIRLTrack
import pdb.app.user.R as UserR
import pdb.app.user.UserHobbiesActivity
import pdb.app.user.audio.LeaveUserAudioFragment
import pdb.app.user.databinding.FragmentUserProfileSettingBinding
import pdb.app.user.irl.UserProfileCardAdapter
import pdb.app.user.setting.editbio.ProfileEditBioFragment
import pdb.app.user.setting.editname.ProfileEditUsernameFragment
import pdb.app.user.setting.education.EducationFragment
import pdb.app.user.setting.languages.UserLanguagesSettingFragment
import pdb.app.user.setting.personality.PersonalityPickFragment
import pdb.app.user.setting.profession.ProfessionFragment
import pdb.app.wording.R as WordingR
import unnamed.AddCard
import unnamed.Analytics2
import unnamed.RoundedBorderDrawable
import unnamed.DpConverter
import unnamed.FragmentUtils
import unnamed.OnItemClickListener
import unnamed.PickImageRequest
import unnamed.PremiumProfileItem
import unnamed.StoryCard
import unnamed.ToolbarHost
import unnamed.UriHandler
import unnamed.ViewBindingProperty
import unnamed.launchInLifecycle
import unnamed.asColdFlow
import unnamed.clipToRoundedOutlineDp
import kotlinx.coroutines.Dispatchers
import unnamed.firstWithFlow
import kotlinx.coroutines.withContext

/**
 * Acts both as the click listener for the setting rows and as the item listener for the story
 * carousel, so both kinds of tap end in the handlers below.
 */
class UserProfileSettingFragment :
    BaseUserFragment<UserProfileSettingViewModel>(
        UserR.layout.fragment_user_profile_setting, UserProfileSettingViewModel::class.java, true
    ), View.OnClickListener, OnItemClickListener {
    /**
     * The lambda calls requireView, so resolving the binding before the view exists or after it is
     * destroyed throws.
     */
    internal val binding by ViewBindingProperty { fragment: Fragment ->
        // The page sits in the StateLayout the base fragment wraps it in.
        val view = fragment.requireView()
        FragmentUserProfileSettingBinding.bind(if (view is StateLayout) view.findContentView() else view)
    }

    /**
     * Shared between onViewCreated, which attaches it to rvStories with this fragment as callback,
     * and onItemClick, which reads cards back by position.
     */
    internal val cardAdapter = UserProfileCardAdapter()

    /**
     * The result launchers are registered as property initializers because
     * registerForActivityResult has to be called before the fragment is created.
     */
    private val avatarMatisseLauncher = registerForActivityResult(MatisseContract()) { avatars ->
        if (avatars.isNotEmpty()) {
            // Only the first picked image is cropped; an empty result, as when the user cancels,
            // does nothing.
            cropAvatar(avatars.first().uri)
        }
    }
    /**
     * A null or empty PickImages result ends the safe-call chain without cropping.
     */
    private val avatarImageLauncher = registerForActivityResult(PickImages()) { avatars ->
        avatars?.firstOrNull()?.let { cropAvatar(it) }
    }
    private val backgroundMatisseLauncher = registerForActivityResult(MatisseContract()) { backgrounds ->
        if (backgrounds.isNotEmpty()) {
            cropBackground(backgrounds.first().uri)
        }
    }
    private val backgroundImageLauncher = registerForActivityResult(PickImages()) { backgrounds ->
        backgrounds?.firstOrNull()?.let { cropBackground(it) }
    }
    /**
     * While this stays null, both crop methods write into the context's cache directory instead.
     */
    internal var cropDirectory: File? = null

    /**
     * Square circular crop, sent with type 2 (the crop screen's avatar type). The output name carries the current time in millis,
     * so each crop writes a new file. Falls back to the cache directory while cropDirectory is
     * null.
     */
    private fun cropAvatar(uri: Uri) {
        val cropDir = cropDirectory ?: requireContext().cacheDir
        FragmentUtils.addFragment(
            this, CropUploadFragment.newInstance(
                sourceUri = uri, savedUri = Uri.fromFile(File(cropDir, "avatar_${System.currentTimeMillis()}")),
                aspectRatio = 1f, isCircle = true, type = 2,
            )
        )
    }

    /**
     * Square crop without the circle, sent with type 1 (the crop screen's cover type). Named "bg_" plus the time in millis, in
     * the same directory as avatar crops.
     */
    private fun cropBackground(uri: Uri) {
        val cropDir = cropDirectory ?: requireContext().cacheDir
        FragmentUtils.addFragment(
            this, CropUploadFragment.newInstance(
                sourceUri = uri, savedUri = Uri.fromFile(File(cropDir, "bg_${System.currentTimeMillis()}")),
                aspectRatio = 1f, type = 1
            )
        )
    }

    /**
     * The pending id is read and cleared before the emptiness check, so a cancelled replace pick
     * cannot leak its id into the next AddCard pick.
     */
    private val storyMatisseLauncher = registerForActivityResult(MatisseContract()) { uris ->
        val storyId = pendingStoryId
        pendingStoryId = null
        if (uris.isNotEmpty()) {
            openStoryEditor(uris.first().uri, storyId)
        }
    }
    private val storyImageLauncher = registerForActivityResult(PickImages()) { uris ->
        val storyId = pendingStoryId
        pendingStoryId = null
        uris?.firstOrNull()?.let { openStoryEditor(it, storyId) }
    }
    /**
     * Null means the next picked image starts a new story; handleStoryCardAction sets it to a
     * story id just before launching a replace pick.
     */
    private var pendingStoryId: String? = null

    /**
     * Follows the same read-then-clear order as the two story launchers, so a URI delivered here
     * also consumes any pending replace id.
     */
    private val storyUriHandler = UriHandler(this) { uri ->
        val storyId = pendingStoryId
        pendingStoryId = null
        openStoryEditor(uri, storyId)
    }

    /**
     * A null imageUri with a story id opens an existing story, as the edit action does; a URI
     * opens it with a new image.
     */
    private fun openStoryEditor(imageUri: Uri?, storyId: String?) {
        Router.toStoryEditor(imageUri, storyId)
    }

    /**
     * The sheet opens as a confirmation after Delete is chosen on a story card's sheet. The id-0
     * TextCell only holds the title text, and only the delete button's id is acted on.
     */
    private fun showStoryActionSheet(item: StoryCard) {
        BottomAction.create(
            arrayOf(
                BottomAction.ActionGroup(arrayOf(
                    BottomAction.TextCell(
                        id = 0,
                        text = getString(WordingR.string.profile_story_delete_confirm_title),
                        textColor = FragmentUtils.getColor(this, R.color.gray_02)
                    ),
                    BottomAction.ButtonCell(
                        id = R.id.common_delete,
                        text = getString(WordingR.string.common_delete),
                        textColor = FragmentUtils.getColor(this, R.color.sematic_error),
                    )
                )),
                BottomAction.createCancelGroup(requireContext())
            )
        ) { btn ->
            handleStoryDeleteClick(item, btn)
        }.show(parentFragmentManager, "BottomAction")
    }

    private fun handleStoryDeleteClick(storyItem: StoryCard, btn: View) {
        when (btn.id) {
            R.id.common_delete -> {
                // Any other id, such as the cancel group's, falls through the when without action.
                viewModel.updateStory(storyItem)
            }
        }
    }

    override fun onClick(view: View?) {
        // A null view is ignored. The tapped view's own id is the action id, so layout ids map
        // straight onto the branches of handleActionClick.
        view?.let { handleActionClick(it.id) }
    }


    override fun onResume() {
        super.onResume()
        (activity as? ToolbarHost)?.setToolbarVisible(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Every view registered from here on reports to onClick, which dispatches on the view's
        // id.
        binding.appTopBar.setClickListener(this)

        binding.ivAvatar.clipToRoundedOutlineDp(-1)
        binding.ivBgImg.clipToRoundedOutlineDp(4)
        binding.avatarDivider.setOnClickListener(this)
        binding.bioAction.setOnClickListener(this)
        binding.nameDivider.setOnClickListener(this)
        binding.flairsAction.setOnClickListener(this)
        // connect screen events to the local methods
        binding.bgBackImg.setOnClickListener(this)
        binding.voiceOverlay.setOnClickListener(this)

        binding.actionSetCharacter.setOnClickListener(this)
        binding.professionAction.setOnClickListener(this)
        binding.degreeAction.setOnClickListener(this)
        binding.irlMusicAction.setOnClickListener(this)
        binding.irlMusicFalseAction.setOnClickListener(this)
        binding.irlVerifyAction.setOnClickListener(this)
        binding.tvIRLPreview.setOnClickListener(this)
        binding.ivPreviewEye.setOnClickListener(this)
        binding.languagesAction.setOnClickListener(this)
        // The hobbies row is found by id rather than through the binding; if the layout lacks that
        // id, the call on the null result throws.
        view.findViewById<View>(UserR.id.hobbiesAction).setOnClickListener(this)
        // Draws a gray rounded border, 20dp in radius, over the similar-characters row as its
        // foreground.
        binding.actionSetCharacter.foreground =
            RoundedBorderDrawable(DpConverter.dp(20), FragmentUtils.getColor(this, R.color.gray_04))
        // Stories carousel setup
        binding.rvStories.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        binding.rvStories.adapter = cardAdapter
        // Without this callback, taps on story cards would never reach onItemClick.
        cardAdapter.callback = this

        // Configure the FlowLabel
        val flowLabel = FlowLabelsView(requireContext()).apply {
            textSize = 12f
            padHorizontal = DpConverter.dp(6)
            padVertical = DpConverter.dp(3)
            activeColor = FragmentUtils.getColor(this@UserProfileSettingFragment, R.color.gray_03)
            bgColor = FragmentUtils.getColor(this@UserProfileSettingFragment, R.color.bg_03)
            borderSize = 0
            lineSpacing = DpConverter.dp(4)
            // Labels are shown but not clickable.
            disableClick = true
        }
        binding.flairsAction.addChildView(flowLabel)
        binding.irlMusicAction.setValueMaxLine(1)
        binding.professionAction.setValueMaxLine(1)
        binding.degreeAction.setValueMaxLine(1)
        binding.bgImageBadge.dotMode = true
        binding.voiceBadge.dotMode = true
        launchInLifecycle {
            // The upload cache is loaded on the IO dispatcher, keeping its work off the main
            // thread.
            withContext(Dispatchers.IO) { UploadCacheLoader(this@UserProfileSettingFragment).load() }
        }
        // Both view-model loads run again each time the view is created, for example after
        // returning from the back stack.
        viewModel.initData()
        viewModel.loadWork()

        launchInLifecycle {
            launchInLifecycle {
                // The loader receives the FlowLabelsView built above, which has already been added
                // to the flairs row.
                FlairLabelsLoader(this@UserProfileSettingFragment, flowLabel)
            }
        }

        launchInLifecycle {
            // Crop results come back through the view model's avatarFlow and are handled by
            // CropResultCollector.
            viewModel.avatarFlow.asColdFlow().collect(CropResultCollector(this@UserProfileSettingFragment))
        }

        //watch ui state
        launchInLifecycle {
            // StateObserver applies each UI state from the view model to this page.
            viewModel.uiStateFlow.firstWithFlow(StateObserver(this@UserProfileSettingFragment))
        }

        // Bundle.getInt returns 0 for a missing key, so takeIf drops both a missing and a zero
        // tabId. A nonzero id runs the same branch as tapping that view; for example,
        // UserR.id.bioAction opens the bio editor once setup has finished.
        arguments?.getInt("tabId")?.takeIf { it != 0 }?.let { id ->
            handleActionClick(id)
        }
    }


    override fun onItemClick(adapter: BaseAdapter<*>, view: View, position: Int) {
        // Taps from other adapters, and positions with no item, are ignored.
        if (adapter !is UserProfileCardAdapter) return
        userContext.userId
        val card = cardAdapter.getItemAt(position) ?: return

        when (card) {
            is StoryCard -> {
                val editButton = BottomAction.ButtonCell(
                    id = R.id.common_edit,
                    text = getString(WordingR.string.common_edit),
                    textColor = FragmentUtils.getColor(this, R.color.gray_01),
                )
                val editMusicButton = BottomAction.ButtonCell(
                    id = UserR.id.irl_edit_music,
                    text = getString(WordingR.string.common_edit_music),
                    textColor = FragmentUtils.getColor(this, R.color.gray_01),
                )
                val replaceButton = BottomAction.ButtonCell(
                    id = R.id.common_replace,
                    text = getString(WordingR.string.common_replace),
                    textColor = FragmentUtils.getColor(this, R.color.gray_01),
                )
                val deleteButton = BottomAction.ButtonCell(
                    id = R.id.common_delete,
                    text = getString(WordingR.string.common_delete),
                    textColor = FragmentUtils.getColor(this, R.color.sematic_error),
                )
                // Delete is offered only when more than one StoryCard exists, so the last story
                // can't be removed from this sheet.
                val canDelete =
                    ((viewModel.uiStateFlow.value.stories.result as? List<*>)?.count { it is StoryCard } ?: 0) > 1
                // A stories result of [StoryCard, AddCard] counts 1, so Delete is hidden; a result
                // that is not a List counts as 0.
                BottomAction.create(
                    arrayOf(
                        BottomAction.ActionGroup(
                            listOfNotNull(
                                BottomAction.TextCell(
                                    id = 0,
                                    text = getString(WordingR.string.edit_your_profile),
                                    textColor = FragmentUtils.getColor(this, R.color.gray_01)
                                ),
                                editButton,
                                if (card.hasMusic) editMusicButton else null,
                                replaceButton,
                                if (canDelete) deleteButton else null
                            ).toTypedArray<BottomAction.CellItem>()
                        ),
                        BottomAction.createCancelGroup(requireContext())
                    )
                ) { v -> handleStoryCardAction(card, v) }
                    .show(parentFragmentManager, "BottomAction")
            }

            is AddCard -> {
                // Clearing the id makes the picked image create a new story rather than replace
                // one.
                pendingStoryId = null
                storyMatisseLauncher.launch(PickImageRequest.create())
            }

            is PremiumProfileItem -> {
                // Premium slot cards open the subscription sheet for the IRL slot instead of a
                // picker.
                BillingSubscriberFragment.show(parentFragmentManager, PremiumIRLSlot())
            }
        }

    }


    /**
     * Each branch here is reached by a row's view id from onClick or by the "tabId" argument; an
     * id with no branch does nothing.
     */
    private fun handleActionClick(actionId: Int) {
        when (actionId) {
            // Back in header
            R.id.nav_back -> requireActivity().finish()
            // User Name
            UserR.id.nameDivider -> {
                FragmentUtils.commitFragment(requireActivity(), ProfileEditUsernameFragment())
            }

            // Avatar
            UserR.id.avatarDivider -> {
                // The toolbar stays hidden while the picker and crop screens are up; onResume
                // shows it again.
                avatarMatisseLauncher.launch(PickImageRequest.create())
                (activity as? ToolbarHost)?.setToolbarVisible(false)
            }

            // Background actions
            UserR.id.bgBackImg -> {
                backgroundMatisseLauncher.launch(PickImageRequest.create())
                (activity as? ToolbarHost)?.setToolbarVisible(false)
            }

            // Bio add/edit
            UserR.id.bioAction, R.id.add_bio_action -> {
                FragmentUtils.commitFragment(requireActivity(), ProfileEditBioFragment())
            }

            UserR.id.flairsAction, R.id.add_mbti_action -> {
                val userInfo = userContext.ensureUserInfoState().value
                // A null userInfo counts as not recorded and also leads to the birth confirmation
                // screen.
                if (userInfo?.birthYearRecorded != true) {
                    Router.toConfirmBirth()

                } else
                    FragmentUtils.commitFragment(requireActivity(), PersonalityPickFragment().apply {
                        arguments = Bundle().apply {
                            // The scene is always add_mbti_action, whether the flairs row or the
                            // add-MBTI action started it.
                            putInt("scene", R.id.add_mbti_action)
                        }
                    })
            }

            // Voice message edit
            UserR.id.voiceOverlay -> {
                val userInfo = UserContext.getInstance().ensureUserInfoState().value
                // When the flag is false or no user info is loaded, the tap does nothing.
                if (userInfo?.canEditVoiceMessage == true) {
                    LeaveUserAudioFragment().show(parentFragmentManager, "LeaveUserAudioFragment")
                }
            }

            // Similar characters entry (web)
            UserR.id.actionSetCharacter -> {
                // When the user config has no similarCharactersLink, a default address built from
                // the user id is opened.
                val link = (userContext.userConfigState.value)
                    .urlConfig?.similarCharactersLink
                    ?: "https://app.example/similar/${userContext.userId}"
                WebBrowserActivity.open(requireContext(), link)
            }

            // Profession
            UserR.id.professionAction -> {
                FragmentUtils.addFragment(this, ProfessionFragment())
            }

            // Degree
            UserR.id.degreeAction, R.id.add_edu_action -> {
                FragmentUtils.addFragment(this, EducationFragment())
            }

            // Hobbies is edited in its own activity, not in a fragment added to this one.
            UserR.id.hobbiesAction -> startActivity(Intent(requireContext(), UserHobbiesActivity::class.java))

            UserR.id.languagesAction -> {
                Analytics2.track("editLanguageClick")
                FragmentUtils.addFragment(this, UserLanguagesSettingFragment())
            }

            UserR.id.irlMusicAction -> {
                // The music row requires the first stories item to be a StoryCard. An empty list,
                // a null result or a non-list result shows a warning toast instead of the picker.
                if ((viewModel.uiStateFlow.value.stories.result as? List<*>).orEmpty().firstOrNull() !is StoryCard) {
                    val msg = getString(WordingR.string.irl_add_music_require_story)
                    AppToast.showWarningMessage(msg)
                } else {
                    // Launch the picker
                    DeezerMusicPicker.show(
                        fm = parentFragmentManager,
                    ) { deezerItem ->
                        if (deezerItem is DeezerHeader) {
                            // Only a DeezerHeader pick reaches the view model here, which then
                            // clears the IRL data.
                            viewModel.clearIrlData()
                        }
                    }
                }
            }

            UserR.id.irlMusicFalseAction -> {
                // Launch the picker
                DeezerMusicPicker.show(
                    fm = parentFragmentManager,
                    tag = true,
                ) { deezerItem ->
                    if (deezerItem is DeezerHeader) {
                        viewModel.clearIrlData()
                    } else {
                        // Any non-header pick is converted with toIRLTrack and stored as the IRL
                        // track.
                        viewModel.updateIrlTrack(deezerItem.toIRLTrack())
                    }
                }
            }

            UserR.id.irlVerifyAction -> {

            }

            UserR.id.ivPreviewEye, UserR.id.tvIRLPreview -> {
                // Opens the story editor with no image and no story id, with the scene flag set.
                Router.toStoryEditor(null, null, scene = true)
            }
        }

    }

    /**
     * Handles the buttons of the story-card sheet built in onItemClick; title and cancel ids match
     * no branch.
     */
    private fun handleStoryCardAction(
        item: StoryCard,
        btn: View
    ) {
        when (btn.id) {
            R.id.common_edit -> { // edit
                Router.toStoryEditor(null, item.story.id)
            }

            R.id.common_replace -> { // replace
                // The id is set before the launch so that the story launcher's callback passes it
                // to the editor as the story to replace.
                pendingStoryId = item.story.id
                storyMatisseLauncher.launch(PickImageRequest.create())
            }

            R.id.common_delete -> { // delete
                // Delete does not act at once; it opens a second sheet, and only that sheet's
                // confirmation reaches viewModel.updateStory.
                showStoryActionSheet(item)
            }

            UserR.id.irl_edit_music -> {
                // This picker is shown without a result callback, unlike the music-row pickers.
                DeezerMusicPicker.show(parentFragmentManager)
            }
        }
    }

}
