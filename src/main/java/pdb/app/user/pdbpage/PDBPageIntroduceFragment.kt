/*
 * Shows a page-activation screen to users whose account is more than 30 days old, then turns into
 * a settings panel for that page. onViewCreated checks the account age and then collects two
 * view-model flows: status drives the state layout and the switches, and createPageResult shows a
 * blocking alert while activation runs and swaps in the settings layout once it succeeds.
 * setupIntroLayout moves the actions container, shows the created-page view and wires its click
 * handlers the first time it runs. onClick sends each switch row to the view model with the
 * opposite of the switch's current checked value. showIntro and autoScrollJob are state shared
 * across these paths.
 */
package pdb.app.user.pdbpage

import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.core.view.updatePadding
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import pdb.app.base.toast.AppToast
import pdb.app.base.toast.showSuccessMessage
import pdb.app.base.wigets.StateLayout
import pdb.app.common.BaseUserFragment
import pdb.app.common.track.Track
import pdb.app.repo.pdbpage.PDBPageStatus
import pdb.app.repo.user.CurrentUserTracker
import pdb.app.repo.user.UserInfo
import pdb.app.user.R
import pdb.app.user.databinding.FragmentPdbPageIntroduceBinding
import pdb.app.user.databinding.ViewPdbPageCreatedBinding
import pdb.app.user.setting.UserProfileSettingActivity
import unnamed.AppAlertDialog
import unnamed.AppLogger
import unnamed.AppUtils
import unnamed.Analytics2
import unnamed.EventBusPoster
import unnamed.LoadState
import unnamed.UserDataChangedEvent
import unnamed.ViewBindingProperty
import unnamed.cancelAction
import unnamed.enableAfterDelay
import unnamed.isActivated
import unnamed.isViewEnabled
import unnamed.setDimmedEnabled
import pdb.app.base.R as BaseR
import pdb.app.common.R as CommonR
import pdb.app.wording.R as WordingR

class PDBPageIntroduceFragment : BaseUserFragment<PDBPageIntroduceViewModel>(
    R.layout.fragment_pdb_page_introduce,
    PDBPageIntroduceViewModel::class.java,
), View.OnClickListener {

    /**
     * When the root is a StateLayout, the binding is made on its content view, falling back to the
     * root if findContentView returns null.
     */
    private val binding: FragmentPdbPageIntroduceBinding by ViewBindingProperty { fragment ->
        val view = fragment.requireView()
        if(view is StateLayout) {
            val childView = view.findContentView() ?: fragment.requireView()
            FragmentPdbPageIntroduceBinding.bind(childView)
        } else FragmentPdbPageIntroduceBinding.bind(fragment.requireView())
    }

    override fun onNavBarChanged(inset: Int) {
        super.onNavBarChanged(inset)
        val v = binding.root
        // Bottom padding is recomputed from each new navigation-bar inset through
        // AppUtils.addDpOffset.
        v.updatePadding(bottom = AppUtils.addDpOffset(inset))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.actionBack.setClickListener(this)
        stateLayout.setBackgroundResource(BaseR.color.content_bg)

        // Without user info there is nothing to show, so the activity finishes and the rest of
        // setup is skipped.
        val currentUserInfo = userContext.ensureUserInfo().value ?: run {
            requireActivity().finish()
            return
        }

        binding.ivIntro.setImageResource(
            if (AppUtils.isDarkMode(requireContext()))
                R.drawable.img_dark_pdbpage
            else R.drawable.img_light_pdbpage
        )

        CurrentUserTracker.setCurrentUser(currentUserInfo.id)

        // Accounts 30 days old or younger see only the placeholder; no flow is collected and
        // initPage is never called.
        if (!isAccountOlderThan30Days(currentUserInfo)) {
            binding.lPlaceholder.root.isVisible = true
            binding.tvPDBGo.isInvisible = true
            return
        }

        binding.tvAccountDayIntro.isVisible = true
        binding.tvPDBGo.setOnClickListener(this)
        binding.tvPDBGo.isVisible = true

        launch {
            viewModel.status.collect {
                stateLayout.setState(it.state)
                // Emissions without a result only update the state layout.
                val status = it.result ?: return@collect
                if (status.isActivated) {
                    setupIntroLayout()
                } else if (showIntro) {
                    binding.lPlaceholder.root.isVisible = true
                }
                // Runs on every result, even while vsCreated is hidden, so the switches already
                // match when it appears.
                bindPageStatus(binding.vsCreated, status)
            }
        }
        launch {
            viewModel.createPageResult.collect {
                // A LOADING state shows the blocking alert and any other state dismisses it; a
                // true result means creation succeeded.
                if (it.state === LoadState.LOADING) {
                    showBlockAlert()
                } else resetLoadingDialog()
                if (it.result == true) {
                    Track.instance.pdbPageCreated()
                    setupIntroLayout()
                }
            }
        }
        stateLayout.setOnErrorRetryClick {
            viewModel.initPage(currentUserInfo.id)
        }
        // First load; the error-retry handler above repeats it with the same user id.
        viewModel.initPage(currentUserInfo.id)
    }

    private fun setupIntroLayout() {
        showIntro = false
        // Re-anchors the container under ivIntro and down to the parent, with height 0 so the
        // constraints set its size to fill the space between.
        binding.actionsContainer.updateLayoutParams<ConstraintLayout.LayoutParams> {
            bottomToTop = ConstraintLayout.LayoutParams.UNSET
            topToBottom = R.id.ivIntro
            height = 0
            bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
        }
        binding.lPlaceholder.root.isVisible = false
        // Actions are wired only once
        if (!binding.vsCreated.actionPdbStatus.hasOnClickListeners()) {
            setupContributionLayout()
        }
        binding.tvTitle.setText(WordingR.string.pdb_page_config_title)
        // If status has not loaded yet, vsCreated stays hidden and its switches are not bound.
        val status = viewModel.status.value.result ?: return
        binding.vsCreated.root.isVisible = true
        bindPageStatus(binding.vsCreated, status)
    }

    private fun bindPageStatus(binding: ViewPdbPageCreatedBinding, status: PDBPageStatus) {
        // This flag decides whether the switch changes animate.
        val animUpdate = status.updateCheckWithAnim
        binding.actionPdbStatus.switcher.setCheckedAnimated(status.pdbPageStatus, animUpdate)
        binding.actionContributorStatus.switcher.setCheckedAnimated(status.pdbCommentAccess, animUpdate)
        binding.actionVotingStatus.switcher.setCheckedAnimated(status.pdbAllowVoting, animUpdate)
        binding.actionAccessStatus.switcher.setCheckedAnimated(status.pdbPublicAccess, animUpdate)
        // Every row but actionPdbStatus follows the page switch. The voting row's enabled state
        // tells whether the rows already match; for example, with pdbPageStatus false and voting
        // still enabled, all the other rows are dimmed.
        val enabled = status.pdbPageStatus
        if (enabled != binding.actionVotingStatus.isViewEnabled()) {
            val container = binding.actionsLayout
            for (i in 0 until container.childCount) {
                val child = container.getChildAt(i)
                if (child.id != R.id.actionPdbStatus) {
                    child.setDimmedEnabled(enabled)
                }
            }
        }
    }

    /**
     * Starts true and is only set false by setupIntroLayout.
     */
    private var showIntro = true

    override fun onClick(v: View?) {
        when(v?.id) {
            BaseR.id.nav_back -> {
                requireActivity().finish()
            }
            R.id.actionEditProfile -> {
                v.enableAfterDelay(lifecycle)
                startActivity(Intent(requireActivity(), UserProfileSettingActivity::class.java))
            }
            R.id.tvPDBGo -> {
                v.enableAfterDelay(lifecycle)
                // Activation is ignored until a status has loaded.
                viewModel.status.value.result ?: return
                viewModel.activatePage()
            }
            R.id.actionPdbStatus -> {
                v.enableAfterDelay(lifecycle)
                // The switch is not flipped here; it changes only when a new status reaches
                // bindPageStatus.
                viewModel.updatePageStatus(!binding.vsCreated.actionPdbStatus.switcher.checked)
            }
            R.id.actionContributorStatus -> {
                v.enableAfterDelay(lifecycle)
                viewModel.updatePageContributorStatus(!binding.vsCreated.actionContributorStatus.switcher.checked)
            }
            R.id.actionVotingStatus -> {
                v.enableAfterDelay(lifecycle)
                viewModel.updatePageVotingStatus(!binding.vsCreated.actionVotingStatus.switcher.checked)
            }
            R.id.actionAccessStatus -> {
                v.enableAfterDelay(lifecycle)
                viewModel.updatePageAccessStatus(!binding.vsCreated.actionAccessStatus.switcher.checked)
            }
            R.id.actionClearAllVote -> {
                v.enableAfterDelay(lifecycle)
                // The confirm action is handled by onClearVoteConfirmClick; the true flag is
                // passed to addActionsArray along with the actions.
                AppAlertDialog(
                    requireContext(),
                    getString(WordingR.string.pdb_page_clear_all_vote_alert_title),
                    getString(WordingR.string.pdb_page_clear_all_vote_alert_content),
                    clickListener = ::onClearVoteConfirmClick
                )
                    .addActionsArray(
                        arrayOf(
                            AppAlertDialog.cancelAction(),
                            AppAlertDialog.AlertAction(
                                CommonR.id.tvConfirm,
                                getString(WordingR.string.common_confirm),
                            )
                        ),
                        true
                    )
                    .show()
            }
        }
    }

    private fun onClearVoteConfirmClick(v: View) {
        // Only the confirm action proceeds; cancel and any other view are ignored.
        if (v.id != CommonR.id.tvConfirm) return
        launch {
            showBlockAlert()
            try {
                viewModel.clearAllVotes()
                AppToast.showSuccessMessage(getString(WordingR.string.common_succes))
                // Runs only if clearAllVotes returns without throwing, notifying event-bus
                // subscribers that this user's data changed.
                EventBusPoster.post(UserDataChangedEvent(userContext.userId))
            } catch (err: Throwable) {
                // Failures are only logged; finally always dismisses the blocking alert.
                AppLogger.error("Base", err)
            } finally {
                resetLoadingDialog()
            }
        }
    }

    /**
     * Holds the one-time scroll hint so a touch can cancel it.
     */
    private var autoScrollJob: Job? = null

    private fun setupContributionLayout() {
        // Touching the root cancels a pending or running scroll hint.
        binding.root.setOnTouchListener(::onIntroTouch)
        val actions = binding.vsCreated
        actions.actionPdbStatus.setOnClickListener(this)
        actions.actionEditProfile.setOnClickListener(this)
        actions.actionVotingStatus.setOnClickListener(this)
        actions.actionAccessStatus.setOnClickListener(this)
        actions.actionClearAllVote.setOnClickListener(this)
        actions.actionContributorStatus.setOnClickListener(this)
        binding.tvPDBGo.visibility = View.INVISIBLE
        binding.tvAccountDayIntro.visibility = View.INVISIBLE
        // The flag is stored before the hint starts, so the hint is launched at most once for each
        // stored preferences set.
        if (Analytics2.preferences().getBoolean("PDBPageAutoScrolled")) return
        Analytics2.preferences().putBoolean("PDBPageAutoScrolled", true)
        // One-time hint that the actions list can be scrolled
        autoScrollJob = launch {
            // Waits briefly before scrolling to the bottom, then scrolls back to the top one
            // second later.
            delay(200)
            binding.vsCreated.root.fullScroll(View.FOCUS_DOWN)
            delay(1000)
            binding.vsCreated.root.fullScroll(View.FOCUS_UP)
        }
    }

    private fun isAccountOlderThan30Days(userInfo: UserInfo): Boolean {
        // 30 days in milliseconds
        return System.currentTimeMillis() - userInfo.dateJoined > 2_592_000_000L
    }

    private fun onIntroTouch(view: View, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            autoScrollJob?.cancel()
            autoScrollJob = null
        }
        // Returning false leaves the touch to normal handling, so scrolling still works.
        return false
    }
}
