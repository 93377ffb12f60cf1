/*
 * Shows and edits the signed-in user's account settings: the linked email, the linked Google
 * account, the user id and account deletion. onViewCreated wires the click listeners, asks the
 * view model to refresh account info, and starts coroutines that render emailFlow, googleFlow,
 * user info and bind or verify results into the setting rows. Click handlers later read the
 * current values of those same flows to choose between linking and disconnecting. Disconnecting
 * either method first passes canDisconnect, and deletion runs through two confirmation dialogs
 * before the view model gets the chosen schedule. Google linking goes through an activity result
 * keyed by requestCode.
 */
package pdb.app.user.appsetting

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.onEach
import pdb.app.base.toast.AppToast
import pdb.app.base.toast.showSuccessMessage
import pdb.app.base.wigets.StateLayout
import pdb.app.common.BaseUserFragment
import pdb.app.common.auth.EmailBindOrVerifyFragment
import pdb.app.common.auth.EmailBindOrVerifyViewModel
import pdb.app.user.R
import pdb.app.user.databinding.FragmentManageAccountBinding
import unnamed.AppAlertDialog
import unnamed.AppTheme
import unnamed.ViewBindingProperty
import unnamed.cancelAction
import unnamed.copyText
import unnamed.dpToPx
import unnamed.getColorCompat
import unnamed.errorToast

class ManageAccountFragment :
    BaseUserFragment<ManageAccountViewModel>(R.layout.fragment_manage_account, ManageAccountViewModel::class.java),
    View.OnClickListener {

    /**
     * Request code passed to startActivityForResult for the account picker; onActivityResult
     * forwards a result only when its code equals this value.
     */
    private val requestCode = 3001

    // Binds against the content view when the root is wrapped in a StateLayout.
    private val binding by ViewBindingProperty { fragment: Fragment ->
        val root = fragment.requireView()
        if (root is StateLayout) {
            // Falls back to the StateLayout root itself when it reports no content view, so bind
            // always receives a view.
            val view = root.findContentView() ?: fragment.requireView()
            FragmentManageAccountBinding.bind(view)
        } else {
            FragmentManageAccountBinding.bind(fragment.requireView())
        }
    }

    /**
     * Copies userContext.userId to the clipboard and shows a success toast; returning true marks
     * the long click as consumed.
     */
    private fun onEmailLongClick(v: View): Boolean {
        requireContext().copyText(userContext.userId)
        AppToast.showSuccessMessage(getString(pdb.app.wording.R.string.copy_to_clipboard_success))
        return true
    }

    @Suppress("LongMethod")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.toolbar.setClickListener(this)

        binding.settingAccountEmail.setOnClickListener(this)
        binding.settingConnectGoogleAccount.setOnClickListener(this)
        binding.tvDeleteAccount.setOnClickListener(this)
        // The user id row reacts only to long clicks; it gets no regular click listener.
        binding.settingUserId.setOnLongClickListener(::onEmailLongClick)

        binding.composeWarning.setContent(AppTheme.theme)

        // Account info is refreshed each time the view is created; the flow collectors below
        // render whatever it loads.
        viewModel.refreshAccountInfo()
        // Observed with viewLifecycleOwner, so the observer is tied to the view: true shows a
        // blocking alert and false resets the loading dialog.
        viewModel.loading.observe(viewLifecycleOwner) { loading ->
            if (loading) {
                showBlockAlert()
            } else {
                resetLoadingDialog()
            }
        }
        launchWhenStarted {
            viewModel.emailFlow
                .onEach { auth ->
                    val email = auth?.email
                    // A null auth and an empty email both fall into this branch and show the
                    // unverified label; only a non-empty email goes into the bottom value.
                    if (email.isNullOrEmpty()) {
                        binding.settingAccountEmail.setValueText(
                            getString(pdb.app.wording.R.string.common_unverified),
                            false
                        )
                    } else {
                        binding.settingAccountEmail.setBottomValue(email, false)
                    }
                }
                .collect()
        }
        launchWhenStarted {
            viewModel.googleFlow
                .onEach { auth ->
                    val googleConnected = auth != null && auth.enabled
                    val email = auth?.email
                    // Branch order matters. For example, a null auth or enabled=false shows the
                    // connect label whatever the email is, enabled=true with email "" shows the
                    // connected label, and enabled=true with a real email shows that email.
                    when {
                        !googleConnected -> binding.settingConnectGoogleAccount.setValueText(
                            getString(pdb.app.wording.R.string.common_connect),
                            true
                        )

                        email.isNullOrEmpty() -> binding.settingConnectGoogleAccount.setValueText(
                            getString(pdb.app.wording.R.string.common_connected),
                            false
                        )

                        else -> binding.settingConnectGoogleAccount.setBottomValue(email, false)
                    }
                }
                .collect()
        }
        // Results from EmailBindOrVerifyFragment arrive through an EmailBindOrVerifyViewModel
        // obtained with true as the second argument. "bindEmail" matches the tag passed in
        // onClickEmail, and any other tag besides "downloadData" is ignored.
        launchWhenStarted {
            (getViewModel(EmailBindOrVerifyViewModel::class.java, true) as EmailBindOrVerifyViewModel).resultStateFlow
                .collect { event ->
                    when (event.tag) {
                        "bindEmail" -> {
                            viewModel.refreshAccountInfo()
                        }

                        "downloadData" -> {
                            val email = viewModel.emailFlow.value?.email
                            // Only a null email skips the call; an empty string still reaches
                            // onEmailVerified.
                            if (email != null) {
                                viewModel.onEmailVerified(email)
                            }
                        }
                    }
                }
        }
        launchWhenStarted {
            // The fragment's lifecycle, not the view's, is captured and checked for each user info
            // that is emitted.
            val lifecycle = lifecycle
            // Null user infos are dropped, and errors go through errorToast before collection.
            userContext.ensureUserInfo()
                .filterNotNull()
                .onEach { info ->
                    // Skip updates once the fragment has been destroyed.
                    if (lifecycle.currentState == Lifecycle.State.DESTROYED) {
                        return@onEach
                    }
                    binding.settingUserId.setValueText(info.id)
                }
                .errorToast()
                .collect()
        }
        launchWhenStarted {
            // Only a true emission shows the alert; false emissions do nothing.
            viewModel.emailVerifiedFlow.collect { requested ->
                if (requested) {
                    val auth = viewModel.emailFlow.value
                    // If the auth or its email is null, the alert text is formatted with an empty
                    // string.
                    val emailWithoutDealyDowbloadData = auth?.email.orEmpty()
                    AppAlertDialog(
                        context = requireContext(),
                        title = getString(pdb.app.wording.R.string.request_download),
                        content = getString(
                            pdb.app.wording.R.string.setting_requested_download_data_alert_content,
                            emailWithoutDealyDowbloadData
                        )
                    ).addActionsArray(
                        arrayOf(
                            AppAlertDialog.AlertAction(
                                id = pdb.app.base.R.id.common_ok,
                                text = getString(pdb.app.wording.R.string.common_okay_without_sym),
                            )
                        ),
                        false
                    ).show()
                }
            }
        }
    }

    // Refuses to disconnect unless both an email and a Google account are linked.
    private fun canDisconnect(): Boolean {
        val email = viewModel.emailFlow.value?.email
        val googleEnabled = viewModel.googleFlow.value?.enabled
        if (!email.isNullOrEmpty() && googleEnabled == true) {
            return true
        }
        AppAlertDialog(
            context = requireContext(),
            title = getString(pdb.app.wording.R.string.unable_to_disconnect),
            content = getString(pdb.app.wording.R.string.unable_to_disconnect_alert_content)
        ).addActionsArray(
            arrayOf(
                AppAlertDialog.AlertAction(
                    id = pdb.app.base.R.id.common_ok,
                    text = getString(pdb.app.wording.R.string.common_okay_without_sym),
                )
            )
        ).show()
        return false
    }

    private fun onClickGoogleAccount() {
        val googleEnabled = viewModel.googleFlow.value?.enabled
        // A null or false googleEnabled opens the account picker. Otherwise the confirm dialog
        // appears only when canDisconnect passes; when it fails, canDisconnect has already shown
        // its own alert and nothing else happens.
        when {
            googleEnabled != true -> {
                startActivityForResult(viewModel.createAccountPickerIntent(requireContext()), requestCode)
            }

            canDisconnect() -> {
                AppAlertDialog(
                    context = requireContext(),
                    title = getString(pdb.app.wording.R.string.setting_disconnnect_google),
                    content = getString(pdb.app.wording.R.string.setting_disconnect_google_alert_content),
                    clickListener = ::onDisconnectGoogleConfirmed
                ).addActionsArray(
                    arrayOf(
                        AppAlertDialog.AlertAction(
                            id = pdb.app.base.R.id.common_ok,
                            text = getString(pdb.app.wording.R.string.common_disconnect),
                            color = requireContext().getColorCompat(pdb.app.base.R.color.sematic_error),
                        ),
                        AppAlertDialog.cancelAction()
                    ),
                    false
                ).show()
            }
        }
    }

    private fun onClickEmail() {
        val email = viewModel.emailFlow.value?.email
        when {
            // A null or empty email opens the bind screen tagged "bindEmail", which the result
            // collector in onViewCreated answers with a refresh; a set email goes through
            // canDisconnect instead.
            email.isNullOrEmpty() -> {
                EmailBindOrVerifyFragment.newInstance(
                    childFragmentManager,
                    "bindEmail",
                    email
                )
            }

            canDisconnect() -> {
                AppAlertDialog(
                    context = requireContext(),
                    title = getString(pdb.app.wording.R.string.setting_disconnnect_email),
                    content = getString(pdb.app.wording.R.string.setting_disconnect_email_alert_content),
                    clickListener = ::onDisconnectEmailConfirmed
                ).addActionsArray(
                    arrayOf(
                        AppAlertDialog.AlertAction(
                            id = pdb.app.base.R.id.common_ok,
                            text = getString(pdb.app.wording.R.string.common_disconnect),
                            color = requireContext().getColorCompat(pdb.app.base.R.color.sematic_error),
                        ),
                        AppAlertDialog.cancelAction()
                    ),
                    false
                ).show()
            }
        }
    }

    /**
     * Only the OK action unbinds the email; cancel and any other ids do nothing.
     */
    private fun onDisconnectEmailConfirmed(view: View) {
        when (view.id) {
            pdb.app.base.R.id.common_ok -> viewModel.unbindEmail()
        }
    }

    /**
     * Only the OK action unbinds Google; cancel does nothing.
     */
    private fun onDisconnectGoogleConfirmed(view: View) {
        when (view.id) {
            pdb.app.base.R.id.common_ok -> viewModel.unbindGoogle()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A null data intent returns before the request code is checked, so a pick that returns no
        // data never reaches the view model.
        data ?: return
        when (requestCode) {
            this.requestCode -> viewModel.handleAccountPickerResult(data)
        }
    }

    /**
     * First of two delete confirmations: onDeleteConfirmClick moves to the second dialog only for
     * the continue action, and the "let me think" action closes without effect.
     */
    private fun deleteAccount() {
        AppAlertDialog(
            context = requireContext(),
            title = getString(pdb.app.wording.R.string.delete_account),
            content = getString(pdb.app.wording.R.string.delete_account_confirm_text),
            clickListener = ::onDeleteConfirmClick
        ).addActionsArray(
            arrayOf(
                AppAlertDialog.AlertAction(
                    id = pdb.app.base.R.id.common_continue,
                    text = getString(pdb.app.wording.R.string.common_continue),
                    color = requireContext().getColorCompat(pdb.app.base.R.color.sematic_error),
                ),
                AppAlertDialog.AlertAction(
                    id = pdb.app.base.R.id.common_cancel,
                    text = getString(pdb.app.wording.R.string.let_me_think),
                )
            ),
            false
        ).show()
    }

    private fun onDeleteConfirmClick(action: View) {
        when (action.id) {
            pdb.app.base.R.id.common_continue -> onDeleteAccountTwoTimeConfirmed()
        }
    }

    /**
     * Second confirmation offers two deletion schedules plus cancel; each schedule id maps to a
     * different boolean in onDeleteAccountConfirmedSecondTime.
     */
    private fun onDeleteAccountTwoTimeConfirmed() {
        AppAlertDialog(
            context = requireContext(),
            title = getString(pdb.app.wording.R.string.delete_account_schedule),
            content = getString(pdb.app.wording.R.string.delete_account_confirm_again_text),
            clickListener = ::onDeleteAccountConfirmedSecondTime
        ).addActionsArray(
            arrayOf(
                AppAlertDialog.AlertAction(
                    id = R.id.delete_account_30_days,
                    text = getString(pdb.app.wording.R.string.delete_account_30_days),
                    color = requireContext().getColorCompat(pdb.app.base.R.color.sematic_error),
                ),
                AppAlertDialog.AlertAction(
                    id = R.id.delete_account_30_years,
                    text = getString(pdb.app.wording.R.string.delete_account_in_30_years),
                    color = requireContext().getColorCompat(pdb.app.base.R.color.sematic_error)
                ),
                AppAlertDialog.AlertAction(
                    id = pdb.app.base.R.id.common_cancel,
                    text = getString(pdb.app.wording.R.string.common_cancel),
                )
            ),
            false
        ).show()
    }

    /**
     * delete_account_30_days calls deleteAccount(false) and delete_account_30_years calls
     * deleteAccount(true); the cancel id matches neither branch.
     */
    private fun onDeleteAccountConfirmedSecondTime(action: View) {
        when (action.id) {
            R.id.delete_account_30_days -> {
                viewModel.deleteAccount(false)
            }

            R.id.delete_account_30_years -> {
                viewModel.deleteAccount(true)
            }
        }
    }

    /**
     * A null view gives a null id, which matches no branch; nav_back comes from the toolbar
     * listener set in onViewCreated.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            pdb.app.base.R.id.nav_back -> parentFragmentManager.popBackStack()

            R.id.setting_account_email -> onClickEmail()

            R.id.setting_connect_google_account -> onClickGoogleAccount()

            R.id.tvDeleteAccount -> deleteAccount()
        }
    }

    override fun onResume() {
        super.onResume()
        // The loading layout is hidden while the fragment is resumed and shown again in onPause.
        binding.layoutLoading.isVisible = false
    }

    override fun onPause() {
        super.onPause()
        binding.layoutLoading.isVisible = true
    }
}
