/*
 * Shows a bottom sheet for joining a board. It loads the board by the "id" argument, shows its
 * cover, name, member count, description and grouped rules, and sends a join or apply request
 * through JoinBoardViewModel. onViewCreated starts the load and collects two flows. boardState
 * fills the content and the StateLayout. state drives the loading dialog and closes the sheet on
 * success. The companion's joinBoard picks one of four outcomes for each board: offer a Leave
 * popup, do nothing, enqueue a join directly, or open this sheet.
 */
package pdb.app.profilebase.board.join

import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import pdb.app.base.ui.BaseBottomSheetDialogFragment
import pdb.app.base.ui.LabelAdapter
import app.base.ui.popup.MenuPopup
import pdb.app.common.UserContext
import pdb.app.common.rate.InAppRateSheet
import pdb.app.common.track.Track
import pdb.app.profilebase.board.CollapseRuleAdapter
import pdb.app.profilebase.databinding.FragmentSheetJoinBoardBinding
import pdb.app.wording.R
import unnamed.BoardItem
import unnamed.JoinBoardTask
import unnamed.JoinRules
import unnamed.LeaveBoardTask
import unnamed.LoadState
import unnamed.NotificationPermissionDialog
import unnamed.RatePromptHelper
import unnamed.CollapseRuleItem
import unnamed.clipToRoundedOutlineDp
import unnamed.dpToPx
import unnamed.formatCount
import unnamed.colorOf
import unnamed.launchInLifecycle
import unnamed.setDimmedEnabled
import unnamed.setTextAndVisibility
import unnamed.withArgs

class JoinBoardSheet :
    BaseBottomSheetDialogFragment(),
    View.OnClickListener {
    /**
     * Scoped to this fragment, so its boardState and state survive configuration changes while the
     * sheet exists.
     */
    private val viewModel: JoinBoardViewModel by viewModels()
    /**
     * Set in onCreateView. onViewCreated requires it to be non-null, so it must run after
     * inflation.
     */
    private var binding: FragmentSheetJoinBoardBinding? = null

    /**
     * Registered when the fragment is constructed, because activity-result launchers must be
     * registered before the fragment is created. It is handed to requestNotify in checkAndNotify,
     * and only a denial is recorded.
     */
    private val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        if (!isGranted) {
            NotificationPermissionDialog.setNotifyDoNotAllow()
        }
    }

    /**
     * Peek height is the full screen height, so the sheet opens at its full size.
     */
    override fun getPeekHeight(): Int? = resources.displayMetrics.heightPixels

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.clipToRoundedOutlineDp(16)
        // The root is forced to the screen height so the scrollable content and the action bar
        // fill the sheet.
        view.layoutParams = view.layoutParams.apply {
            height = resources.displayMetrics.heightPixels
        }
        // Throws if "id" is missing. show always puts it.
        val boardId = requireNotNull(requireArguments().getString("id"))
        val binding = requireNotNull(binding)
        // Confirm stays dimmed until a loaded board decides between join and apply mode.
        binding.tvConfirm.setDimmedEnabled(false)
        binding.tvConfirm.setOnClickListener(this)
        binding.ivBoardCover.clipToRoundedOutlineDp(4)
        binding.etInputReason.clipToRoundedOutlineDp(8)
        binding.tvConfirm.clipToRoundedOutlineDp(-1)
        binding.rvBoardRules.layoutManager = LinearLayoutManager(requireContext())
        binding.tvDescContent.text = requireArguments().getString("content")
        // StateLayout switches these two views in and out depending on the LoadState it receives.
        binding.stateLayout.addStateViews(binding.scrollContent, binding.actionLayout)
        viewModel.loadBoard(boardId)
        // Retry reloads the same board id.
        binding.stateLayout.onErrorRetryClick = { viewModel.loadBoard(boardId) }

        lifecycleScope.launch {
            // Each emission is a pair. The state is always applied, but content updates only run
            // when the item is non-null.
            viewModel.boardState.collect { (item, state) ->
                binding.stateLayout.setState(state)
                val data = item ?: return@collect
                binding.tvDescTitle.setText(R.string.common_description)
                binding.tvBoardInfo.setText(
                    getString(
                        R.string.board_join_desc_info,
                        data.name,
                        data.members.formatCount()
                    )
                )
                binding.tvDescContent.setTextAndVisibility(data.description)
                // The title is shown exactly when the description view ended up visible.
                binding.tvDescTitle.isVisible = binding.tvDescContent.isVisible

                // A fresh adapter is built on every emission. Each rule group with at least one
                // rule adds two adapters, a bold label and its collapsible rules. For example,
                // groups of 3 rules and 0 rules give 2 adapters, and the empty group is skipped.
                val concatAdapter = ConcatAdapter()
                data.rules.forEach {
                    if (it.rules.isNotEmpty()) {
                        concatAdapter.addAdapter(
                            LabelAdapter(
                                it.title,
                                textColor = colorOf(pdb.app.base.R.color.gray_02),
                                textSizeSp = 16f,
                                paddingTop = dpToPx(32, requireContext()),
                                paddingBottom = 0,
                                typeface = Typeface.DEFAULT_BOLD
                            )
                        )
                        // The rule adapter is given the parent ConcatAdapter, so it can work with
                        // the combined list.
                        concatAdapter.addAdapter(
                            CollapseRuleAdapter(
                                data = it.rules.map { r ->
                                    CollapseRuleItem(r.ruleName, r.description, r.cases)
                                }
                            ).also { adapter ->
                                adapter.setConcatAdapter(concatAdapter)
                            }
                        )
                    }
                }
                // If no group had rules, itemCount is 0 and the list keeps whatever visibility it
                // had before.
                if (concatAdapter.itemCount > 0) {
                    binding.rvBoardRules.isVisible = true
                    binding.rvBoardRules.adapter = concatAdapter
                }

                // The image may be null, and Glide receives the null URL as is.
                Glide.with(this@JoinBoardSheet).load(data.image?.picURL).into(binding.ivBoardCover)
                binding.tvBoardName.text = data.name
                binding.tvConfirm.isVisible = true

                // Approval boards need a reason. Confirm is enabled only while the trimmed reason
                // is non-empty, so "  hi " enables it and "   " keeps it dimmed.
                if (data.needApprove) {
                    binding.etInputReason.isVisible = true
                    binding.tvConfirm.setText(R.string.common_apply)
                    binding.etInputReason.addTextChangedListener(object : TextWatcher {
                        override fun beforeTextChanged(
                            s: CharSequence?,
                            start: Int,
                            count: Int,
                            after: Int
                        ) {
                        }

                        override fun onTextChanged(
                            s: CharSequence?,
                            start: Int,
                            before: Int,
                            count: Int
                        ) {
                        }

                        override fun afterTextChanged(s: Editable?) {
                            binding.tvConfirm.setDimmedEnabled(!s?.toString()?.trim().isNullOrEmpty())
                        }
                    })
                    binding.tvConfirm.setDimmedEnabled(false)
                    binding.etInputReason.isVisible = true
                } else {
                    // Direct-join boards enable Confirm at once and hide the reason field.
                    binding.tvConfirm.setDimmedEnabled(true)
                    binding.etInputReason.isVisible = false
                    binding.tvConfirm.setText(R.string.common_join)
                }
            }
        }

        // A second collector follows the submit request's progress, separately from board loading.
        lifecycleScope.launch {
            viewModel.state.collect {
                when (it) {
                    LoadState.LOADING -> showLoading()
                    LoadState.SUCCESS -> {
                        // On success, a board view is tracked with the "name" argument (an empty
                        // string if it is absent) and the sheet closes.
                        Track.boardView(boardId, arguments?.getString("name") ?: "")
                        dismiss()
                    }

                    else -> dismissLoading()
                }
            }
        }
    }

    /**
     * Only the Confirm button is handled. The reason text is sent even in join mode, where the
     * field is hidden.
     */
    override fun onClick(v: View?) {
        if (v?.id == pdb.app.profilebase.R.id.tvConfirm) {
            viewModel.submitJoin(binding?.etInputReason?.text?.toString(), requireArguments().getInt("fromIndex"))
            // The notification prompt is started right after submitting, without waiting for the
            // join result.
            checkAndNotify(getString(R.string.open_notification_by_join_board_alert_hint))
        }
    }

    /**
     * Set to true and never cleared in this class, so each sheet instance runs the prompt at most
     * once.
     */
    private var isNotifying = false

    /**
     * After a 150 ms delay, bound to the lifecycle, it asks for notification permission with the
     * given text or a default. When checkInAppRate is set and the rate sheet is due, the
     * permission request is skipped, and settings are opened only if defaultToNotifySetting is
     * set. Otherwise settings are opened when requestNotify reports it could not show and
     * defaultToNotifySetting is set. onClick passes neither flag.
     */
    private fun checkAndNotify(content: String? = null, checkInAppRate: Boolean = false, defaultToNotifySetting: Boolean = false) {
        if (isNotifying) {
            return
        }

        isNotifying = true

        launchInLifecycle {
            delay(150)
            if (checkInAppRate && InAppRateSheet.shouldShowRateSheet()) {
                if (defaultToNotifySetting) {
                    context?.let { NotificationPermissionDialog.openNotificationSettings(it, "join_board") }
                }
                return@launchInLifecycle
            }
            val canShow = NotificationPermissionDialog.requestNotify(
                requireContext(),
                content ?: getString(R.string.comment_notification_guide_alert),
                permissionLauncher
            )
            if (!canShow&&defaultToNotifySetting) {
                context?.let { NotificationPermissionDialog.openNotificationSettings(it, "join_baord") }
            }
        }
    }

    /**
     * The view is inflated without attaching to the container, and the binding is kept for later
     * use.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentSheetJoinBoardBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    companion object {

        /**
         * The argument keys must match those read in onViewCreated, onClick and the state
         * collector. desc may be null.
         */
        fun show(fm: FragmentManager, boardId: String, desc: String?, boardName: String, fromIndex: Int) {
            JoinBoardSheet().withArgs {
                putString("id", boardId)
                putString("content", desc)
                putInt("fromIndex", fromIndex)
                putString("name", boardName)
            }.show(fm, "BoardWikiDetailSheet")
        }


        /**
         * Returns true only when a join task was enqueued directly. A joinState of 2 with a view
         * shows a Leave popup and returns false. The same state without a view falls through to
         * the canJoin check. A board that cannot be joined returns false. Otherwise the board is
         * either joined now or this sheet is opened.
         */
        fun joinBoard(
            fm: FragmentManager,
            userContext: UserContext,
            boardItem: BoardItem,
            view: View?,
            fromIndex: Int = -1
        ): Boolean {
            if (boardItem.joinState() == 2 && view != null) {
                val context = view.context
                // A single Leave item anchored 12 dp below the view. Choosing it enqueues a
                // LeaveBoardTask carrying fromIndex.
                MenuPopup(context)
                    .showMenuItems(
                        arrayOf(
                            MenuPopup.MenuItem(
                                pdb.app.base.R.id.common_ok,
                                context.getString(R.string.common_Leave),
                                pdb.app.base.R.drawable.ic_leave,
                                context.getColor(pdb.app.base.R.color.sematic_error)
                            )
                        ), gravity = Gravity.END
                    ){
                        userContext.tracker.enqueue(LeaveBoardTask(boardItem, fromIndex))
                    }.showAnchored(view, offsetY = dpToPx(12, context))
                return false
            }
            if (!boardItem.canJoin()) {
                return false
            }
            // When JoinRules allows it, the join is enqueued without showing the sheet and an
            // in-app rate prompt follows.
            if (JoinRules.canJoinDirectly(boardItem)) {
                userContext.tracker.enqueue(JoinBoardTask(boardItem,fromIndex))
                RatePromptHelper.promptInAppRate(R.string.open_notification_by_join_board_alert_hint)
                return true
            } else {
                // The join will happen later inside the sheet, so the method returns false.
                show(fm, boardItem.id, boardItem.desc(), boardItem.name(),fromIndex)
            }
            return false
        }
    }
}
