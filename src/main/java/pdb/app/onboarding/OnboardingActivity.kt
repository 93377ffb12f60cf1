/*
 * Hosts the onboarding flow around OnboardingViewModel. When the user is ready, it raises the
 * showing flag, starts the view model from the intent extras, collects the view model's events in
 * lifecycleScope and sets the Compose content; onDestroy lowers the flag again. The dialog and
 * route methods are public entry points on the activity, and the dialogs hand control back through
 * viewModel.continueOnboarding. Keyboard changes are converted from pixels to dp and pushed into
 * the view model.
 */
package pdb.app.onboarding

import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import github.leavesczy.matisse.MatisseContract
import java.io.File
import kotlinx.coroutines.launch
import pdb.app.base.router.Router
import pdb.app.common.BaseUserActivity
import pdb.app.fundation.language.LanguagePickerViewModel
import pdb.app.repo.auth.OnBoarding
import pdb.app.repo.auth.UserOnboarding
import pdb.app.user.setting.CropUploadActivity
import pdb.app.wording.R as WordingR
import unnamed.ActivityLauncherState
import unnamed.AgeConfirm
import unnamed.Analytics2
import unnamed.AppAlertDialog

/**
 * The new-user onboarding: the steps the user's UserOnboarding still needs, drawn by
 * ScreenContent from OnboardingViewModel's state. Started by HomeActivity with the
 * "userOnboarding" extra.
 */
class OnboardingActivity : BaseUserActivity() {

    val viewModel: OnboardingViewModel by viewModels()

    val languagePickerViewModel: LanguagePickerViewModel by viewModels()

    /** The picked photo goes to the crop screen, which uploads it as the user's avatar. */
    val avatarLauncher = registerForActivityResult(MatisseContract()) { avatars ->
        avatars.firstOrNull()?.let {
            viewModel.onAvatarPicked(it.uri)
            // Only the first picked item is used, and the view model hears of it before the crop
            // screen opens. The destination is a new cache file named with the current time in
            // milliseconds, so each crop writes to a fresh file.
            CropUploadActivity.start(this, it.uri, Uri.fromFile(File(cacheDir, "avatar_${System.currentTimeMillis()}")), 1f, true, 2, true, true)
        }
    }

    override fun onUserReady(savedInstanceState: Bundle?) {
        // The flag is raised here and cleared in onDestroy, so it spans this activity's life.
        OnBoarding.setUserOnboardingShowing(true)
        // getParcelableExtra returns null when the extra is absent, so start can receive null for
        // the onboarding data as well as for the tag.
        val userOnboarding = intent.getParcelableExtra<UserOnboarding>("userOnboarding")
        viewModel.start(userOnboarding, intent.getStringExtra("tag"))
        // Because the collection runs in lifecycleScope, it is cancelled when the activity is
        // destroyed.
        lifecycleScope.launch {
            viewModel.eventFlow.collect(OnboardingEventCollector(this@OnboardingActivity))
        }
        setContent {
            // OnboardingContent(this) returns a composable lambda, which is invoked here.
            OnboardingContent(this)()
        }
    }

    @Composable
    fun RenderScreen(viewModel: OnboardingViewModel, lifecycle: Lifecycle) {
        // innerPadding is passed on so the screen content can stay clear of the Scaffold's insets.
        Scaffold(modifier = Modifier.fillMaxSize(), containerColor = colorResource(pdb.app.base.R.color.window_bg)) { innerPadding ->
            ScreenContent(viewModel, lifecycle, this)(innerPadding)
        }
    }

    /**
     * The entered birth date makes the user under age: go on only when the user confirms it.
     */
    fun ShowAgeConfirmDialog(ageConfirm: AgeConfirm) {
        Analytics2.track("onboardingAgeConfirmShow") { BirthDateTracker(ageConfirm)(this) }
        // Only button1 continues the flow. button2 just closes the dialog and leaves the user on
        // the current step.
        AppAlertDialog(
            this,
            getString(WordingR.string.onboarding_age_confirm_title),
            getString(WordingR.string.onboarding_age_confirm_desc),
            clickListener = View.OnClickListener { v ->
                if (v.id == android.R.id.button1) viewModel.continueOnboarding(this)
            }
        ).addActionsArray(
            arrayOf(
                AppAlertDialog.AlertAction(android.R.id.button1, getString(WordingR.string.common_ok)),
                AppAlertDialog.AlertAction(android.R.id.button2, getString(WordingR.string.common_cancel))
            ),
            false
        ).show()
    }

    /**
     * The bubble message is too short: edit it more, or send it anyway.
     */
    fun ShowBubbleBadAlert() {
        // Here button1 means send anyway, so the short message goes through. The edit-more choice
        // only closes the dialog.
        AppAlertDialog(
            this,
            getString(WordingR.string.happy_bubble_content_too_short_title),
            getString(WordingR.string.happy_bubble_content_too_short_content),
            clickListener = View.OnClickListener { v ->
                if (v.id == android.R.id.button1) viewModel.continueOnboarding(this)
            }
        ).addActionsArray(
            arrayOf(
                AppAlertDialog.AlertAction(android.R.id.button1, getString(WordingR.string.happy_bubble_send_anyway)),
                AppAlertDialog.AlertAction(android.R.id.button2, getString(WordingR.string.happy_bubble_editing_more))
            ),
            false
        ).show()
    }

    /**
     * The bubble was sent.
     */
    fun ShowHappyBubbleAlert() {
        // Continuing is tied to dismissCallback rather than to the OK button's id.
        AppAlertDialog(
            this,
            getString(WordingR.string.happy_bubbles),
            getString(WordingR.string.happy_bubbles_all_sent_toast),
            dismissCallback = { viewModel.continueOnboarding(this) }
        ).addActionsArray(
            arrayOf(AppAlertDialog.AlertAction(android.R.id.button1, getString(WordingR.string.common_ok))),
            false
        ).show()
    }

    /**
     * A step that is another screen: open it by its route.
     */
    fun onActivityLauncherEvent(event: ActivityLauncherState) {
        Router.tryRoute(event.route)
    }

    /** The step's button row moves up above the keyboard. */
    override fun onKeyboardChanged(keyboardHeight: Int, isShown: Boolean) {
        super.onKeyboardChanged(keyboardHeight, isShown)
        // Example: an 840px keyboard at density 2.625 gives 320dp. When the keyboard is hidden,
        // 0dp is sent whatever height is reported.
        viewModel.onKeyboardChanged((if (isShown) keyboardHeight / resources.displayMetrics.density else 0f).dp)
    }

    override fun onDestroy() {
        super.onDestroy()
        OnBoarding.setUserOnboardingShowing(false)
    }
}
