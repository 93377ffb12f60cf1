/*
 * Applies a ChatUiState snapshot to the chat screen. collect checks each nullable field in a fixed
 * order and acts only on non-null ones, so a state carrying a single field touches just that part
 * of the UI. It drives the fragment's views and binding directly, plus the typing indicator,
 * presence text and username view passed in at construction. Some fields act on any non-null
 * value, others only on true.
 */
package pdb.app.chat

import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import pdb.app.base.R as BaseR
import pdb.app.base.toast.AppToast
import pdb.app.base.wigets.PBDTextView
import pdb.app.billing.BillingSubscriberFragment
import pdb.app.billing.PremiumUnlimitedExtends
import pdb.app.common.billing.UsernameView
import pdb.app.im.typing.TypingIndicatorAnimationView
import pdb.app.wording.R as WordingR
import unnamed.AppAlertDialog
import unnamed.AppLogger
import unnamed.ChatUiState
import unnamed.FragmentUtils
import unnamed.LoadState
import unnamed.PaperPlaneConverter
import unnamed.setTextAndVisibility

class ChatStateCollector(
    private val chatFragment: ChatFragment,
    private val typingView: TypingIndicatorAnimationView,
    private val tvPresent: PBDTextView,
    private val tvUsername: UsernameView
) {
    fun collect(uiState: ChatUiState) {
        // Compared with true because the field is nullable; null and false both do nothing.
        if (uiState.deliveryError == true) {
            chatFragment.showDeliveryError()
        }
        // Typing indicator and presence text are shown mutually exclusively: typing=true shows the
        // indicator and hides the text.
        uiState.typing?.let { typing ->
            typingView.isVisible = typing
            tvPresent.isVisible = !typing
        }
        // Any non-null value opens the premium paywall and shows a limit toast; the value itself
        // is unused.
        uiState.vipLimit?.let {
            BillingSubscriberFragment.launcher.show(chatFragment.parentFragmentManager, PremiumUnlimitedExtends())
            AppToast.builder().setStyle(BaseR.drawable.ic_done)
                .setContent(chatFragment.getString(WordingR.string.chat_send_message_vip_limit))
                .showIfAllowed()
        }
        uiState.sendPlane?.let {
            chatFragment.replyView.showPlane(
                PaperPlaneConverter.convert(it),
                chatFragment.fragmentScope
            )
        }
        // Hides the reply content for any non-null value, including false.
        uiState.replyHidden?.let {
            chatFragment.getReplyContentView()?.isVisible = false
        }
        uiState.requestLimit?.let {
            AppToast.builder().setContent(
                chatFragment.getString(WordingR.string.chat_request_sent_msg_limit_tips, it)
            ).show()
        }
        // true starts the typing controller; false stops it only when a controller exists and its
        // state reports not stopped, so a controller that is already stopped is not stopped again.
        uiState.blockedState?.let {
            if (it) {
                chatFragment.getTypingController()?.start()
            } else {
                val controller = chatFragment.getTypingController()
                val controllerState = controller?.currentState()
                if (controller != null && controllerState != null && !controllerState.isStopped()) {
                    chatFragment.getTypingController()?.stop()
                }
            }
        }
        uiState.presentText?.let {
            tvPresent.setTextAndVisibility(it)
        }
        uiState.username?.let {
            tvUsername.textView.text = it
        }
        uiState.loadState?.let {
            // LOADING shows loading, RESET dismisses and also finishes the host activity, and
            // every other value only dismisses.
            when (it) {
                LoadState.LOADING -> chatFragment.showLoading()
                LoadState.RESET -> {
                    chatFragment.dismissFragment()
                    chatFragment.activity?.finish()
                }
                else -> chatFragment.dismissFragment()
            }
        }
        // Every request state is pushed to the state layout and logged; only REQUEST_NEXT and
        // SUCCESS reconfigure the input panel.
        uiState.requestState?.let { requestState ->
            chatFragment.binding.stateLayout.setState(requestState)
            AppLogger.log(message = PreCheckLogMessage(requestState))
            // REQUEST_NEXT enables the action icon, disables the actions layout and shows the join
            // hint; SUCCESS reverses both switches and sets the default hint.
            if (requestState == LoadState.REQUEST_NEXT) {
                chatFragment.binding.chatInputPanel.setActionIconEnable(true)
                chatFragment.binding.chatInputPanel.setActionsLayoutEnable(false)
                chatFragment.binding.chatInputPanel.binding.inputEditText.setHint(
                    chatFragment.getString(WordingR.string.group_chat_join_input_hint)
                )
            } else if (requestState == LoadState.SUCCESS) {
                chatFragment.binding.chatInputPanel.setActionIconEnable(false)
                chatFragment.binding.chatInputPanel.setActionsLayoutEnable(true)
                chatFragment.binding.chatInputPanel.binding.inputEditText.setHint("Aa")
            }
        }
        uiState.promptVisible?.let {
            if (it) {
                chatFragment.showUnsupportedBannerAction()
            } else {
                chatFragment.getUnsupportedBanner()?.isVisible = false
            }
        }
        // Only true acts here; false leaves prompt visibility as it is.
        uiState.promptShow?.let {
            if (it) {
                chatFragment.setPromptVisible(true)
            }
        }
        uiState.syncInput?.let {
            if (it) {
                // Uses the view lifecycle's scope, which is cancelled when the fragment's view is
                // destroyed.
                chatFragment.binding.chatInputPanel.requestFocusDelayed(chatFragment.viewLifecycleOwner.lifecycleScope)
            }
        }
        uiState.bannedFlag?.let {
            if (it) {
                chatFragment.showBannedState()
            }
        }
        // A non-empty list opens a dialog naming the users joined with commas, so two users become
        // "a,b"; an empty list shows nothing.
        uiState.blockedUsers?.let { list ->
            if (list.isNotEmpty()) {
                // Ask whether to stay in or leave a group chat that contains blocked users
                AppAlertDialog(
                    chatFragment.requireContext(),
                    chatFragment.getString(WordingR.string.chat_group_blocked_users_title),
                    chatFragment.getString(
                        WordingR.string.chat_group_blocked_users_content,
                        list.joinToString(separator = ",", transform = UsernameSelector)
                    ),
                    false,
                    onClick = {
                        if (it.id == R.id.tvLeave) {
                            // Only the leave action launches ModelAwaitFinisher; the stay action
                            // has no handling in this callback.
                            chatFragment.launchTask(block = ModelAwaitFinisher(chatFragment))
                        }
                    }
                ).addActionsArray(
                    AppAlertDialog.AlertAction(
                        BaseR.id.common_ok,
                        chatFragment.getString(WordingR.string.stay_in_chat)
                    ),
                    AppAlertDialog.AlertAction(
                        R.id.tvLeave,
                        chatFragment.getString(WordingR.string.leave_chat),
                        FragmentUtils.dpToPx(chatFragment, BaseR.color.sematic_error)
                    )
                ).apply { show() }
            }
        }
    }
}
