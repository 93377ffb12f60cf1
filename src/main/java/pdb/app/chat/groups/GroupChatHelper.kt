/*
 * Adds a "more" action to the chat fragment's top bar for group chats and routes its taps either
 * to the group-info screen or, when the fragment reports blocked input, to a report menu, a
 * confirmation dialog and finally viewModel.reportGroup(). showMoreButton builds the button once
 * and later only re-shows it. It also starts one collector on the view model's UI state that shows
 * a guide aimed at the button when a state has a channel and marks a new group. Tapping the guide
 * clicks the button, so the guide feeds into the same click path.
 */
package pdb.app.chat.groups

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import pdb.app.base.R
import pdb.app.base.ui.BaseFragment
import pdb.app.base.ui.PDBImageView
import app.base.ui.popup.MenuPopup
import pdb.app.base.wigets.guide.GuideView
import pdb.app.base.wigets.guide.TextArrowGuideView
import pdb.app.chat.ChatFragment
import pdb.app.chat.ChatViewModel
import unnamed.AppAlertDialog
import unnamed.addFragment
import unnamed.PullDimens
import unnamed.cancelAction
import unnamed.dpToPx
import unnamed.getColorCompat
import unnamed.getGroupChatId
import unnamed.removeFromParent
import unnamed.toColorStateList

/**
 * Helper class for group-specific UI logic.
 */
class GroupChatHelper(
    private val fragment: ChatFragment,
    private val viewModel: ChatViewModel
) {

    /**
     * requireContext() is read on each access, so touching this after the fragment detaches throws
     * rather than returning null.
     */
    val context: Context get() = fragment.requireContext()
    /**
     * Null until the first showMoreButton call, so hideMoreButton before then does nothing.
     */
    private var moreButton: PDBImageView? = null
    /**
     * Set before the guide is built and never reset, so each helper shows the guide at most once
     * even when the state keeps re-emitting.
     */
    private var guideShown = false
    /**
     * Holds the state collector so repeated showMoreButton calls do not start a second one while
     * it is active.
     */
    private var guideJob: Job? = null

    fun showMoreButton() {
        if (moreButton == null) {
            moreButton = PDBImageView(context).apply {
                id = pdb.app.fundation.R.id.ivMore
                setImageResource(R.drawable.ic_more)
                imageTintList = context.getColorCompat(R.color.gray_02).toColorStateList()
                scaleType = ImageView.ScaleType.FIT_XY
                val padding = 10.dpToPx()
                setPadding(padding, padding, padding, padding)
            }.also { ivMore ->

                fragment.binding.appTopBar.prependActionView(ivMore) {
                    // Sizes the button as a square matching the toolbar height.
                    val size = context.resources.getDimensionPixelSize(R.dimen.toolbar_height)
                    it.width = size
                    it.height = size
                }

                ivMore.setOnClickListener {
                    onMoreClicked(ivMore)
                }
            }
        } else {
            moreButton?.visibility = View.VISIBLE
        }

        // Show the guide once the state reports a newly created group
        if (guideJob?.isActive == true) return
        // collectLatest cancels the 250 ms delay if a newer state arrives, so only the latest
        // new-group state reaches showGuide.
        guideJob = fragment.launch {
            viewModel.uiState.collectLatest { uiState ->
                if (uiState.channel != null) {
                    val isNewGroupFlow = uiState.isNewGroup == true
                    if (isNewGroupFlow) {
                        delay(250)
                        // The button is assigned in the branch above before this job starts, so it
                        // is set by the time this runs.
                        showGuide(moreButton!!)
                    }
                }
            }
        }
    }

    fun hideMoreButton() {
        moreButton?.visibility = View.GONE
    }

    fun showReportMenu(view: View) {
        val context = view.context
        val menuItems = arrayOf(
            MenuPopup.MenuItem(
                id = pdb.app.base.R.id.common_report,
                text = context.getString(pdb.app.wording.R.string.chat_report_group),
                icon = pdb.app.base.R.drawable.ic_flag,
                color = context.getColorCompat(pdb.app.base.R.color.sematic_error),
                iconTintColor = context.getColorCompat(pdb.app.base.R.color.sematic_error)
            )
        )

        // The popup is anchored to the tapped view, shifted by -12 dp.
        MenuPopup(context).showMenuItems(menuItems, gravity = Gravity.END) {
            onReportMenuClick(context, it)
        }.showAnchored(view, (-12).dpToPx(context))
    }

    fun showGuide(v: View) {
        if (guideShown) return
        guideShown = true

        fragment.launch {
            GuideView(context).also { guide ->
                guide.attachTo(fragment.binding.root) {
                    // Dismissing the guide by tap runs onMoreClicked through the button's
                    // listener, taking the user on to group info or the report menu.
                    moreButton?.performClick()
                }.setSteps(
                    listOf(
                        GuideView.Step(
                            tag = "",
                            target = v,
                            content = TextArrowGuideView(context, fullClickSpace = true)
                                .setTexts(pdb.app.wording.R.string.guide_group_invite_friends)
                                .arrangeViews(),
                            layout = { target, parent ->
                                if (context == null) {
                                    guide.removeFromParent()
                                } else {
                                    // Places the guide content at the end edge, 26 dp in, below
                                    // the status bar plus 64 dp, roughly under the top-bar button.
                                    target.gravity = Gravity.END
                                    target.marginEnd = 26.dpToPx()
                                    target.topMargin =
                                        PullDimens.instance.statusBarHeight() + 64.dpToPx()
                                }
                            }
                        )
                    )
                )
            }
        }
    }

    private fun onMoreClicked(view: PDBImageView) {
        // Does nothing unless a channel state value exists and the channel yields a group id.
        viewModel.channelState?.value?.let { channel ->
            channel.toChannel().getGroupChatId()?.let { groupId ->
                if (fragment.isInputBlocked()) {
                    // When input is blocked, only the report menu is offered instead of the
                    // group-info screen.
                    showReportMenu(view)
                } else {
                    fragment.addFragment(
                        ManageGroupInfoFragment.newInstance(groupId)
                    )
                }
            }
        }
    }

    private fun onReportMenuClick(context: Context, view: View) {
        // Only the report item is handled; any other id is ignored.
        when (view.id) {
            pdb.app.base.R.id.common_report -> showReportDialog(context)
        }
    }

    private fun onReportConfirmClick(view: View) {
        // The cancel action does not carry the report id, so it never reaches reportGroup.
        when (view.id) {
            pdb.app.base.R.id.common_report -> {
                viewModel.reportGroup()
            }
        }
    }

    /**
     * Confirmation step between the report menu and the actual report, so a single menu tap cannot
     * report the group.
     */
    fun showReportDialog(context: Context) {
        AppAlertDialog(
            context = context,
            title = context.getString(pdb.app.wording.R.string.chat_report_group_confirm_title),
            clickListener = { view ->
                onReportConfirmClick(view)
            }
        ).addActionsArray(
            arrayOf(
                AppAlertDialog.AlertAction(
                    id = pdb.app.base.R.id.common_report,
                    text = context.getString(pdb.app.wording.R.string.common_report),
                    color = context.getColorCompat(pdb.app.base.R.color.sematic_error)
                ),
                AppAlertDialog.cancelAction
            )
        ).show()
    }
}
