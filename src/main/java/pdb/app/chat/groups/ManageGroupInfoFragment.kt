/*
 * Shows a form that either creates a new group chat or manages an existing one. The mode depends
 * only on whether the "id" argument is non-empty. onViewCreated adds the switchers, the avatar
 * frame and the share label, sends every row click to the single onClick dispatcher, calls
 * viewModel.switchGroup, and then collects uiState to push each sub-flow into the rows. User
 * actions go to the view model (setMuted, setPublic, leaveGroup, disbandGroup, processCrop), and
 * their results come back through uiState. That state sets row visibility by member role, fills
 * the member grid, shows or clears blocking alerts, and closes the screen. An avatar goes from a
 * picker launcher to startCrop, whose callback gives the crop to the view model and shows it at
 * once.
 */
package pdb.app.chat.groups

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.SpannedString
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.core.content.ContextCompat
import androidx.core.text.inSpans
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import github.leavesczy.matisse.MatisseContract
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.withContext
import pdb.app.base.common.Cache
import pdb.app.base.common.PickImages
import pdb.app.base.router.Router
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.ui.BottomAction
import pdb.app.base.ui.BottomAction.Companion.showIn
import pdb.app.base.ui.PDBImageView
import pdb.app.base.wigets.LoadingView
import pdb.app.base.wigets.PBDTextView
import pdb.app.base.wigets.StateLayout
import pdb.app.base.wigets.Switcher
import pdb.app.chat.R
import pdb.app.chat.databinding.FragmentNewGroupBinding
import pdb.app.common.BaseUserNoStateFragment
import pdb.app.fundation.ActionAlertSheet
import pdb.app.fundation.CropImageFragment
import unnamed.AddMemberItem
import unnamed.AppEventBus
import unnamed.CenteredImageSpan
import unnamed.GroupChangedEvent
import pdb.app.im.api.models.GroupRole
import unnamed.ImageLoaders
import unnamed.LoadState
import unnamed.MemberManageMode
import unnamed.OnItemClickListener
import unnamed.PickImageRequest
import unnamed.ProgressForegroundDrawable
import unnamed.RemoveGroupMember
import unnamed.ViewBindingProperty
import unnamed.addFragment
import unnamed.clipToCircle
import unnamed.clipToRoundedOutlineTop
import unnamed.collectFlow
import unnamed.colorOf
import unnamed.consumeIfChanged
import unnamed.dp2px
import unnamed.dp2pxF
import unnamed.popBackStackSafely
import unnamed.setDimmedEnabled
import unnamed.withArgs
import pdb.app.common.R as CommonR
import pdb.app.base.R as BaseR
import pdb.app.wording.R as WordingR

class ManageGroupInfoFragment : BaseUserNoStateFragment<ManageGroupInfoViewModel>(
    R.layout.fragment_new_group,
    ManageGroupInfoViewModel::class.java,
    true
), View.OnClickListener, OnItemClickListener {

    /**
     * The root view may be a StateLayout that wraps the real content. In that case the binding is
     * made on its content view so the ids resolve inside it; otherwise it is made on the root.
     * Because it calls requireView, it can only be read once the view exists.
     */
    private val binding by ViewBindingProperty { fragment: Fragment ->
        val view = fragment.requireView()
        if (view is StateLayout) {
            FragmentNewGroupBinding.bind(view.findContentView())
        } else {
            FragmentNewGroupBinding.bind(fragment.requireView())
        }
    }

    /**
     * Starts as null and is filled on the IO dispatcher in onViewCreated. If a crop starts before
     * that finishes, startCrop writes into the context cache directory instead.
     */
    private var avatarFile: File? = null

    /**
     * The circular image inside the avatar row, set in onViewCreated. The crop callback uses it to
     * show the new picture before any upload result arrives.
     */
    private var avatarView: PDBImageView? = null

    /**
     * Only attached to rvMembers in manage mode, so it stays unused while creating a group.
     */
    private val membersAdapter = GroupMembersAdapter()

    /**
     * Created only in manage mode. For a new group it stays null, so mute clicks and muteState
     * updates do nothing.
     */
    private var muteSwitcher: Switcher? = null

    /**
     * Created in both modes and kept in line with state.publicState.
     */
    private var publicSwitcher: Switcher? = null

    /**
     * Exists only in manage mode. It runs while a share link is being fetched and stops when the
     * link arrives or the fetch fails.
     */
    private var foregroundDrawable: ProgressForegroundDrawable? = null

    /**
     * Only the first selected image is cropped. A null or empty selection returns without doing
     * anything.
     */
    private val pickImagesLauncher =
        registerForActivityResult(PickImages()) { selected ->
            val first = selected?.firstOrNull() ?: return@registerForActivityResult
            startCrop(first)
        }

    /**
     * This is the launcher the avatar row uses. An empty list means nothing was picked, and
     * nothing happens.
     */
    private val matisseLauncher =
        registerForActivityResult(MatisseContract()) { list ->
            if (list.isNotEmpty()) {
                startCrop(list.first().uri)
            }
        }

    /**
     * Only results with request code Router.RELATED_SEARCH_CODE are handled. The chosen search
     * result is stored in the view model and shown on the related row.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == Router.RELATED_SEARCH_CODE) {
            // The result is stored in the view model and also written to the row at once, so the
            // row changes without waiting for state.related to emit.
            data?.getParcelableExtra<Router.SearchResult>("searchResult")?.let {
                viewModel.handleSearchResult(it)
                binding.relatedAction.setValueText(it.name, ellipsize = true)
            }
        }
    }

    /**
     * Every click listener in this fragment points here, and the view id picks the action. A null
     * view or an unknown id falls into the empty branch.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            // Inside NewGroupActivity, back ends the whole create flow by finishing the activity.
            // Anywhere else it only pops this fragment.
            BaseR.id.nav_back -> {
                if (activity is NewGroupActivity) {
                    activity?.finish()
                } else {
                    popBackStackSafely()
                }
            }

            R.id.avatarAction -> {
                matisseLauncher.launch(PickImageRequest.create())
            }

            R.id.nameAction -> {
                addFragment(EditGroupNameFragment())
            }

            // Passing this fragment lets the chosen result come back to onActivityResult under
            // Router.RELATED_SEARCH_CODE.
            R.id.relatedAction -> {
                Router.toSearch(
                    requireContext(),
                    null,
                    null,
                    getString(WordingR.string.group_chat_related_search_title),
                    this
                )
            }

            // The sheet gets the current language id, or null when no language is set yet. In
            // manage mode this row is disabled, so only the create form reaches this branch.
            R.id.languageAction -> {
                val current = viewModel.uiState.value.language.value
                GroupLanguageSheet.show(
                    parentFragmentManager,
                    current?.id
                )
            }

            // tvCreate is hidden in manage mode. Progress and success show up through
            // state.createState, and success finishes the activity.
            R.id.tvCreate -> {
                viewModel.loadGroupDetail()
            }

            // The switch is toggled before checked is read, so the view model gets the new value
            // and not the old one.
            R.id.muteAction -> {
                muteSwitcher?.apply {
                    toggle()
                    viewModel.setMuted(checked)
                }
            }

            R.id.publicPrivateAction -> {
                publicSwitcher?.apply {
                    toggle()
                    viewModel.setPublic(checked)
                }
            }

            // A missing id argument ends the coroutine before the spinner starts. The spinner runs
            // until the link flow emits or throws, and a failure only stops the spinner.
            R.id.shareAction -> {
                launch {
                    val groupId = requireArguments().getString("id") ?: return@launch
                    foregroundDrawable?.setRunning(true)
                    viewModel
                        .getGroupInfoFlow(groupId)
                        .catch {
                            // The drawable is a view object, so it is stopped on the main
                            // dispatcher from inside catch.
                            withContext(Dispatchers.Main) {
                                foregroundDrawable?.setRunning(false)
                            }
                        }
                        .collectLatest { link ->
                            foregroundDrawable?.setRunning(false)
                            // If shareTo returns null, no sheet is shown. The fetched link goes in
                            // under "shareUrl".
                            Router.shareTo()?.let { sheet ->
                                sheet.arguments = Bundle().also {
                                    it.putString("shareContent", "")
                                    it.putString("shareUrl", link.link)
                                }
                                sheet.show(
                                    parentFragmentManager,
                                    "shareTo"
                                )
                            }
                        }
                }
            }

            // Leave and report-and-leave share one confirm sheet. isReport changes only the button
            // label and the flag passed to leaveGroup.
            R.id.LeaveAction -> {
                showLeaveSheet(false)
            }

            R.id.ReportLeaveAction -> {
                showLeaveSheet(true)
            }

            // Only the tvConfirm button calls disbandGroup. A click on any other cell does nothing
            // in this listener.
            R.id.DisbandAction -> {
                    BottomAction.create(
                        arrayOf(
                            BottomAction.ActionGroup(
                                arrayOf(
                                    BottomAction.TextCell(
                                        0,
                                        getString(WordingR.string.group_disband_alert_tips)
                                    ),
                                    BottomAction.ButtonCell(
                                        CommonR.id.tvConfirm,
                                        getString(WordingR.string.disband),
                                        textColor = colorOf(BaseR.color.sematic_error)
                                    )
                                )
                            ),
                            BottomAction.createCancelGroup(requireContext())
                        ),
                        clickListener = { view ->
                            if (view.id == CommonR.id.tvConfirm) {
                                viewModel.disbandGroup()
                            }
                        },
                    ).showIn(parentFragmentManager)
            }

            // This link is visible only when the group has more members than the grid preview
            // shows.
            R.id.tvMemberViewAll -> {
                addFragment(AllMembersFragment())
            }

            R.id.modAction -> {
                // Read from the current state at click time, so it can still be null before the
                // group detail has loaded.
                val groupType = viewModel.uiState.value.memberType.value
                addFragment(GroupModerationFragment.newInstance(groupType ?: ""))
            }

            else -> {}
        }
    }

    /**
     * Steps run in this order: resolve the upload directory, choose the mode, build the extra
     * views, wire the listeners, call switchGroup, then collect state. The collectors write to
     * views created above, so they have to come last.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs at the same time as the rest of setup, so avatarFile may still be null for a very
        // early crop.
        launch {
            withContext(Dispatchers.IO) {
                avatarFile = Cache.getCacheDir(Cache.Type.UPLOAD, true)
            }
        }

        val groupId = requireArguments().getString("id")
        // A null or empty id means create mode. For example, newInstance(null) opens the create
        // form, and newInstance("g1") manages group g1.
        val isManageMode = !groupId.isNullOrEmpty()

        // The public switch is needed in both modes. Role rules can hide its row later.
        val switcher = Switcher(requireContext()).also {
            it.id = View.generateViewId()
            publicSwitcher = it
        }
        binding.publicPrivateAction.addChildView(switcher)
        binding.publicPrivateAction.setBottomValue(getString(WordingR.string.group_manage_public_private_action_hint))
        binding.relatedAction.setBottomValue(getString(WordingR.string.group_manage_relate_action_hint))

        if (isManageMode) {
            // A group's language cannot be changed after it is created, so the row is disabled and
            // its arrow hidden.
            binding.languageAction.isEnabled = false
            binding.languageAction.setArrowVisible(false)

            binding.membersLayout.isVisible = true
            binding.membersLayout.clipToRoundedOutlineTop(dp2pxF(16))
            // The grid has four columns. The preview holds at most eight cells, so it fills up to
            // two rows.
            binding.rvMembers.layoutManager = GridLayoutManager(requireContext(), 4)
            binding.rvMembers.adapter = membersAdapter
            membersAdapter.callback = this

            binding.tvCreate.isVisible = false
            binding.muteAction.isVisible = true
            val mute = Switcher(requireContext()).also {
                it.id = View.generateViewId()
                muteSwitcher = it
            }
            binding.muteAction.addChildView(mute)

            // A 36dp gray progress ring drawn over the share row while a link is loading.
            foregroundDrawable = ProgressForegroundDrawable(dp2px(36), colorOf(BaseR.color.gray_03))
            binding.shareAction.foreground = foregroundDrawable
            binding.shareAction.isVisible = true

            // Builds the share label as a 20dp green icon span, then a space, then the invite
            // text.
            val builder = PBDTextView.SafeSpannableStringBuilder(rangeInvalidAction = {})
            val shareIcon = BaseR.drawable.ic_share_to_24
            // mutate keeps the tint and bounds on this copy only, so other users of the shared
            // icon drawable are not changed.
            val iconDrawable = ContextCompat.getDrawable(requireContext(), shareIcon)!!.mutate().apply {
                setTint(colorOf(BaseR.color.pbdgreen_04))
                setBounds(0, 0, dp2px(20), dp2px(20))
            }
            // The image span takes the place of the single space appended inside it.
            builder.inSpans(CenteredImageSpan(requireContext(), shareIcon, drawable = iconDrawable)) {
                append(" ")
            }
            builder.append(" ")
            builder.append(getString(WordingR.string.group_share_invite_friends))
            binding.shareAction.text = SpannedString(builder)

            binding.muteAction.setOnClickListener(this)
            binding.shareAction.setOnClickListener(this)

            binding.LeaveAction.setOnClickListener(this)
            binding.ReportLeaveAction.setOnClickListener(this)
            binding.tvMemberViewAll.setOnClickListener(this)

            binding.topBar.setTitle(getString(WordingR.string.group_information_title))
            binding.modAction.setOnClickListener(this)
        } else {
            // Public/private is chosen only when creating. In manage mode the role rules set this
            // row.
            binding.publicPrivateAction.isVisible = true
        }

        /* basic options */
        binding.tvCreate.clipToCircle()
        binding.tvCreate.textView.setPadding(
            dp2px(24),
            dp2px(12),
            dp2px(24),
            dp2px(12),
        )

        binding.topBar.setClickListener(this@ManageGroupInfoFragment)
        binding.avatarAction.setOnClickListener(this)
        binding.nameAction.setOnClickListener(this)

        binding.relatedAction.setOnClickListener(this)
        binding.languageAction.setOnClickListener(this)
        binding.tvCreate.setOnClickListener(this)
        // The button starts dimmed. The first state collected sets it from state.isSubmittable().
        binding.tvCreate.setDimmedEnabled(false)

        binding.publicPrivateAction.setOnClickListener(this)

        // The avatar row holds a frame with the image filling it and a centered loading view on
        // top. The loading view stays hidden until a crop is in progress.
        val frame = FrameLayout(requireContext())
        val avatarView = PDBImageView(requireContext()).also { image ->
            image.adjustViewBounds = true
            image.scaleType = ImageView.ScaleType.CENTER_CROP
            image.clipToCircle()
        }
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
        frame.addView(avatarView, FrameLayout.LayoutParams(-1, -1))
        val avatarLoadingView = LoadingView(requireContext())
        avatarLoadingView.isVisible = false
        avatarLoadingView.setColor(colorOf(BaseR.color.divider_color))
        frame.addView(
            avatarLoadingView,
            FrameLayout.LayoutParams(-2, -2).apply {
                gravity = Gravity.CENTER
            }
        )
        this.avatarView = avatarView
        // The frame is added to the avatar row at 46dp by 46dp.
        binding.avatarAction.addChildView(frame, dp2px(46), dp2px(46))

        // In create mode groupId is null. Retry on the error view repeats the same call with the
        // same id.
        viewModel.switchGroup(groupId)
        binding.stateLayout.setOnErrorRetryClick {
            viewModel.switchGroup(groupId)
        }

        // collectLatest cancels the work started for the previous state whenever a new uiState is
        // emitted, so the row collectors below are set up again for each state.
        launch {
            viewModel.uiState.collectLatest { state ->
                binding.tvCreate.setDimmedEnabled(state.isSubmittable())

                state.avatarResult.collectFlow { result ->
                    if (result != null) {
                        // the spinner stays until the cropped avatar has a remote url
                        avatarLoadingView.isVisible = result.metadata.isNullOrEmpty()
                    }
                }

                // A null name leaves the row's current text as it is.
                state.name.collectFlow { binding.nameAction.setValueText(it ?: return@collectFlow) }

                state.language.collectFlow { language ->
                    language?.let {
                        binding.languageAction.setValueText(it.name)
                    }
                }

                state.related.collectFlow { searchResult ->
                    searchResult?.let {
                        binding.relatedAction.setValueText(it.name, ellipsize = true)
                    }
                }

                // LOADING turns on the button spinner. SUCCESS finishes the activity, which ends
                // the create flow.
                state.createState.collectFlow {
                    binding.tvCreate.loading = it == LoadState.LOADING
                    if (it == LoadState.SUCCESS) {
                        activity?.finish()
                    }
                }

                // Only publicState changes reach the switch. The switch's own toggle is also sent
                // to the view model through onClick.
                state.publicState.consumeIfChanged {
                    publicSwitcher?.setChecked(it)
                }

                // Role-based visibility, the member grid, blocking alerts and mute only apply to
                // an existing group.
                if (isManageMode) {
                    state.memberType.collectFlow {
                        // The role is a string compared with the role values of GroupRole.Admin
                        // and GroupRole.Mod.
                        val admin = it == GroupRole.Admin.role
                        val mod = it == GroupRole.Mod.role
                        when {
                            // An admin sees every edit row, moderation, mute and public/private.
                            // The leave and report rows are hidden for an admin.
                            admin -> {
                                binding.tvCreate.isVisible = false

                                binding.LeaveAction.isVisible = false
                                binding.ReportLeaveAction.isVisible = false

                                binding.modAction.isVisible = true
                                binding.muteAction.isVisible = true

                                binding.avatarAction.isVisible = true
                                binding.relatedAction.isVisible = true
                                binding.languageAction.isVisible = true
                                binding.nameAction.isVisible = true

                                binding.viewNameAvatarBg.isVisible = true

                                binding.publicPrivateAction.isVisible = true

                                binding.modAction.isVisible = true
                            }

                            // A moderator cannot edit name, avatar, related source, language or
                            // visibility. The moderator can still mute, leave and open moderation.
                            mod -> {
                                binding.nameAction.isVisible = false
                                binding.avatarAction.isVisible = false
                                binding.viewNameAvatarBg.isVisible = false
                                binding.tvCreate.isVisible = false

                                binding.LeaveAction.isVisible = true
                                binding.relatedAction.isVisible = false
                                binding.languageAction.isVisible = false

                                binding.ReportLeaveAction.isVisible = false
                                binding.muteAction.isVisible = true
                                binding.publicPrivateAction.isVisible = false

                                binding.modAction.isVisible = false
                                binding.modAction.isVisible = true
                            }

                            else -> {
                                binding.nameAction.isVisible = false
                                binding.avatarAction.isVisible = false
                                binding.viewNameAvatarBg.isVisible = false
                                binding.tvCreate.isVisible = false

                                binding.relatedAction.isVisible = false
                                binding.languageAction.isVisible = false

                                // A null role hides leave, mute and report. Any role string other
                                // than admin or mod shows all three.
                                binding.LeaveAction.isVisible = it != null
                                binding.muteAction.isVisible = it != null
                                binding.ReportLeaveAction.isVisible = it != null

                                binding.publicPrivateAction.isVisible = false
                                binding.modAction.isVisible = false
                                binding.modAction.isVisible = false
                            }
                        }

                        // This check sits inside the memberType collector, so it runs again each
                        // time the role emits. When the flag is true the alert is shown and then
                        // clearError is called.
                        state.showRelateAlert.consumeIfChanged {
                            if (it) {
                                showRelatedAlert()
                                viewModel.clearError()
                            }
                        }
                    }

                    // The member preview reserves two cells for the add and remove buttons when
                    // the user can edit. For example, an admin in a group of 10 sees 6 members,
                    // add and remove, and "( 10 )" on the view-all link. A plain member in a group
                    // of 8 sees all 8 and no link.
                    state.members.collectFlow { array ->
                        val isAdmin = state.memberType.value == GroupRole.Admin.role
                        val isMod = state.memberType.value == GroupRole.Mod.role
                        val canEdit = isAdmin || isMod
                        // two grid cells are taken by the add and remove buttons
                        val readyElements = if (canEdit) 6 else 8
                        val items = buildList {
                            array?.take(readyElements)?.let { addAll(it) }
                            if (canEdit) {
                                add(AddMemberItem())
                                add(RemoveGroupMember())
                            }
                        }
                        membersAdapter.replaceAll(items)
                        // A null member list counts as 0, so the link is hidden.
                        binding.tvMemberViewAll.isVisible = (array?.size ?: 0) > readyElements
                        binding.tvMemberViewAll.text =
                            getString(WordingR.string.chat_group_view_all_members) + " ( ${array?.size ?: 0} )"
                        // Bottom padding is 0 when the view-all link shows, and 18dp when it is
                        // hidden.
                        binding.rvMembers.setPadding(
                            binding.rvMembers.paddingLeft,
                            binding.rvMembers.paddingTop,
                            binding.rvMembers.paddingRight,
                            if (binding.tvMemberViewAll.isVisible) {
                                0
                            } else {
                                dp2px(18)
                            }
                        )
                    }

                    // Drives the blocking alert for group actions. RESET closes the screen.
                    // REQUEST_NEXT tells other screens through GroupChangedEvent, reloads members
                    // and pops back to the entry named "ManageGroupInfoFragment".
                    state.state.collectFlow {
                        when (it) {
                            LoadState.LOADING -> {
                                showBlockAlert()
                            }

                            LoadState.RESET -> {
                                resetLoadingDialog()
                                activity?.finish()
                            }

                            LoadState.REQUEST_NEXT -> {
                                resetLoadingDialog()
                                // groupId is always non-empty in manage mode, so the event is
                                // always posted here.
                                groupId?.let { id -> AppEventBus.post(GroupChangedEvent(id)) }
                                viewModel.refreshMembers()
                                popBackStackSafely("ManageGroupInfoFragment")
                            }

                            else -> {
                                resetLoadingDialog()
                            }
                        }
                    }

                    // A null mute value leaves the switch as it is.
                    state.muteState.collectFlow {
                        muteSwitcher?.setChecked(it ?: return@collectFlow)
                    }
                } else {
                    binding.publicPrivateAction.isVisible = true
                }

                // A missing result puts the state layout into NONE. A loaded result fills the
                // avatar and the related source, and hides the avatar spinner.
                state.groupInfo.collectFlow { result ->
                    binding.stateLayout.setState(result?.state ?: LoadState.NONE)
                    val info = result?.result ?: return@collectFlow
                    placeholderRequest.load(info.groupChat.icon.picURL).into(avatarView)
                    // A group with no related source gets empty text, which clears any older value
                    // in the row.
                    binding.relatedAction.setValueText(info.groupChat.relatedSource?.name ?: "", ellipsize = true)
                    avatarLoadingView.isVisible = false
                }

                if ((binding.shareAction.isVisible == isManageMode) && state.memberType.value != "mod") {
                    state.publicState.value == true
                }
            }
        }
    }

    /**
     * Only the members adapter is handled. The add and remove cells open MemberManagerFragment in
     * Add or Remove mode, and member cells do nothing here.
     */
    override fun onItemClick(adapter: BaseAdapter<*>, view: View, position: Int) {
        when (adapter) {
            membersAdapter -> {
                val item = membersAdapter.getItemAt(position)
                if (item is AddMemberItem) {
                    addFragment(
                        MemberManagerFragment.create(MemberManageMode.Add)
                    )
                } else if (item is RemoveGroupMember) {
                    addFragment(
                        MemberManagerFragment.create(MemberManageMode.Remove)
                    )
                }
            }
        }
    }

    /**
     * Each crop writes to a new file, named with the current time in milliseconds, inside the
     * upload cache directory or the context cache directory. On completion the crop goes to
     * processCrop first, then its uri is loaded into the avatar view. The avatar spinner then
     * follows state.avatarResult.
     */
    fun startCrop(uri: Uri) {
        addFragment(
            CropImageFragment.newInstance(
                uri,
                Uri.fromFile(
                    File(
                        avatarFile ?: requireContext().cacheDir,
                        "group_avatar_${System.currentTimeMillis()}"
                    )
                ),
                1.0f,
                1,
                {
                    viewModel.processCrop(it)
                    avatarView?.let { view ->
                        ImageLoaders.with(this).load(it.uri)
                            .into(view)
                    }
                },
                true
            )
        )
    }

    /**
     * Builds a confirm sheet with a tip and one red button. Only tvConfirm calls leaveGroup, with
     * isReport passed through unchanged.
     */
    fun showLeaveSheet(isReport: Boolean) {
            BottomAction.create(
                arrayOf(
                    BottomAction.ActionGroup(
                        arrayOf(
                            BottomAction.TextCell(
                                0,
                                getString(WordingR.string.group_leave_alert_tips)
                            ),
                            BottomAction.ButtonCell(
                                CommonR.id.tvConfirm,
                                getString(if (isReport) WordingR.string.group_report_leave else WordingR.string.group_leave),
                                textColor = colorOf(BaseR.color.sematic_error)
                            )
                        )
                    ),
                    BottomAction.createCancelGroup(requireContext())
                ),
                clickListener = { view ->
                    if (view.id == CommonR.id.tvConfirm) {
                        viewModel.leaveGroup(isReport)
                    }
                },
            ).showIn(parentFragmentManager)
    }

    /**
     * The image comes from the user config link when one is set, otherwise from the bundled
     * drawable. OK opens the same related search as the related row, and cancel adds no action.
     */
    fun showRelatedAlert() {
        ActionAlertSheet
            .show(
                parentFragmentManager,
                ActionAlertSheet.Style(
                    userContext.userConfigState.value.urlConfig?.groupChatAddTopicImageLink
                        ?: BaseR.drawable.ic_group_related_alert,
                    AnnotatedString(getString(WordingR.string.group_related_alert_title)),
                    actions = listOf(
                        ActionAlertSheet.Action(
                            BaseR.id.common_ok,
                            AnnotatedString(getString(WordingR.string.group_chat_related_to_search_action))
                        ),
                        ActionAlertSheet.Action(
                            BaseR.id.common_cancel,
                            AnnotatedString(getString(WordingR.string.maybe_later)),
                            Color(colorOf(BaseR.color.gray_04))
                        ),
                    )
                ),
                onAction = {
                    if (it.id == BaseR.id.common_ok) {
                        Router.toSearch(
                            requireContext(),
                            null,
                            null,
                            getString(WordingR.string.group_chat_related_search_title),
                            this
                        )
                    }
                }
            )
    }

    companion object {

        /**
         * A null or empty groupCid opens the create form, and any other value manages that group.
         */
        fun newInstance(groupCid: String?): Fragment {
            return ManageGroupInfoFragment().withArgs {
                putString("id", groupCid)
            }
        }

    }

}
