/*
 * Shows the privacy settings screen and runs the request to download account data. The download
 * dialog opens the email verify sheet tagged "downloadData". When the activity-scoped verify view
 * model emits a result with that tag, manageAccountViewModel is told the email is verified. A true
 * value from its emailVerifiedFlow then shows the "requested" alert. Account info is refreshed in
 * onCreate, before the screen's callbacks read emailFlow and informationFlow, and the loading
 * LiveData shows or hides the activity's loading indicator.
 */
package pdb.app.user.appsetting

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import pdb.app.base.R
import pdb.app.common.BaseUserActivity
import pdb.app.common.SimpleTextSheet
import pdb.app.common.auth.EmailBindOrVerifyFragment
import pdb.app.common.auth.EmailBindOrVerifyViewModel
import pdb.app.wording.R.string
import unnamed.AppAlertDialog
import unnamed.AppAlertDialog.AlertAction
import unnamed.AppUtils
import unnamed.AppTheme
import unnamed.cancelAction
import unnamed.launchCoroutine

class AppPrivacySettingActivity : BaseUserActivity() {

    private val privacyViewModel by viewModels<AppPrivacySettingViewModel>()
    private val manageAccountViewModel by viewModels<ManageAccountViewModel>()
    private val emailVerifyViewModel by viewModels<EmailBindOrVerifyViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppUtils.setStatusBarLight(this)
        // Both dialogs read emailFlow.value when they open, not when the refresh ends, so the
        // email may still be null if this has not finished.
        manageAccountViewModel.refreshAccountInfo()

        // The download sheet's verified code (its view model is this activity's) marks the request, as on Manage account.
        lifecycleScope.launchCoroutine {
            emailVerifyViewModel.resultStateFlow.collect {
                // The email is read only when a result arrives. If account info has not loaded
                // yet, it is null and the result is dropped. Results with any other tag are
                // ignored too.
                val email = manageAccountViewModel.emailFlow.value?.email
                if (it.tag == "downloadData" && email != null) manageAccountViewModel.onEmailVerified(email)
            }
        }

        lifecycleScope.launchCoroutine {
            manageAccountViewModel.emailVerifiedFlow
                .collect {
                    // Only true values show the alert; false values do nothing.
                    if (it) {
                        // download data request success
                        val fullEmail = manageAccountViewModel.emailFlow.value?.email ?: ""
                        val alertTitle = getString(string.request_download)
                        val alertMess = getString(string.setting_requested_download_data_alert_content, fullEmail)
                        val ok = getString(string.common_okay_without_sym)

                        AppAlertDialog(this@AppPrivacySettingActivity, alertTitle, alertMess)
                            .addActionsArray(arrayOf(AlertAction(R.id.common_ok, ok)), false)
                            .show()
                    }
                }
        }

        // The observer is tied to this activity's lifecycle, so it stops when the activity is
        // destroyed.
        manageAccountViewModel.loading.observe(this, Observer {
            if (it) {
                showLoading()
            } else {
                dismissLoading()
            }
        })
    }

    /**
     * The Compose content is set only once the base class reports the user ready, not in onCreate.
     */
    override fun onUserReady(savedInstanceState: Bundle?) {
        setContent {
            AppTheme {
                AppPrivacyScreen(
                    viewModel = privacyViewModel,
                    onRequestShowPersonalInfo = {
                        SimpleTextSheet.newInstance(
                            supportFragmentManager,
                            manageAccountViewModel.informationFlow.value
                        )
                    },
                    onRequestDownloadData = ::showDownloadDialog,
                    requestFinish = ::finish
                )
            }
        }
    }

    /**
     * Asks for confirmation first. Only the request-download action, which carries R.id.common_ok,
     * opens the verify sheet; cancel just closes the dialog.
     */
    private fun showDownloadDialog() {
        val fullEmail = manageAccountViewModel.emailFlow.value?.email

        val alertTitle = getString(string.setting_download_data)
        val alertMess = getString(string.setting_download_data_verify_email_alert_content)
        val ok = getString(string.request_download)

        AppAlertDialog(
            this,
            alertTitle,
            alertMess,
            clickListener = {
                if (it.id == R.id.common_ok) {
                    // verify email
                    EmailBindOrVerifyFragment.newInstance(supportFragmentManager, "downloadData", fullEmail)
                }
            }
        )
            .addActionsArray(
                arrayOf(
                    AlertAction(R.id.common_ok, ok),
                    AppAlertDialog.cancelAction()
                ),
                false
            )
            .show()
    }
}
