/*
 * Runs the welcome login screen. A Google sign-in result goes through the auth manager's token
 * exchange, and on success a callback records the user, analytics and stored auth, then navigates
 * after a one-second pause. Any non-null exchange result is posted to EventBus. A ReactiveData
 * event there opens a reactivation dialog only if showReactiveAccountDialog has already started
 * its watcher. The dialog's confirm button calls reactivateAccount. The exchange, the dialog and
 * the reactivation request all write the one loading flag, so the last write wins.
 */
package pdb.app.login.welcome

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.text.SpannedString
import android.view.View
import androidx.core.text.inSpans
import androidx.lifecycle.launch
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import pdb.app.base.R
import pdb.app.base.wigets.PBDTextView
import pdb.app.common.UserContext
import pdb.app.login.BaseLoginViewModel
import pdb.app.repo.auth.ReactiveData
import pdb.app.repo.user.ActiveAccountReqBody
import pdb.app.wording.R as WordingR
import unnamed.Analytics
import unnamed.Analytics2
import unnamed.AppAlertDialog
import unnamed.AppContext
import unnamed.AppLogger
import unnamed.AppPreferences
import unnamed.AuthService
import unnamed.AuthStore
import unnamed.CustomTypefaceSpan
import unnamed.DateFormatter
import unnamed.EventBus
import unnamed.GoogleAuthManager
import unnamed.LoginNavigator
import unnamed.ServiceFactory
import unnamed.TypefaceUtils
import unnamed.handleError
import unnamed.reportError
import unnamed.toInt

/**
 * View model for the welcome login screen, handling Google sign-in and account reactivation.
 */
class WelcomeLoginViewModel : BaseLoginViewModel() {
    val googleSignIn = GoogleAuthManager()

    private val mutableLoading = MutableStateFlow(false)
    /**
     * The same object as mutableLoading, typed read-only for observers; the cast does not copy it,
     * so every write below shows up here.
     */
    val loading = mutableLoading as StateFlow<Boolean>

    /**
     * Holds the current EventBus watcher. Without it, repeated calls would stack watchers, and one
     * event would open several dialogs.
     */
    private var reactiveDialogJob: Job? = null

    init {
        // Log out the restored session unless Google auth is remembered; failures are ignored.
        runCatching {
            if (!AppPreferences.isRememberGoogleAuth()) {
                UserContext.getOrRestoreContext().logout()
            }
        }
    }

    /**
     * Handle Sign-in inputs and will launch a coroutine.
     * @param data
     * Input from sign-in.
     */
    fun handleSignInResult(data: Intent) {
        googleSignIn.handleSignInResult(data) { userIdToken ->
            viewModelScope.launch {
                // postExchange receives the exchanged login data, and setLoading lets the manager
                // switch the shared flag. A non-null return value is posted to EventBus, where the
                // reactivation watcher reacts only if it is a ReactiveData.
                googleSignIn.exchangeToken(
                    userIdToken,
                    postExchange = { data ->
                        UserContext.isWandererUser(
                            data.user.userID, data.user.userTitle == "Wanderer"
                        )
                        Analytics.get(AppContext).setUserProperty(
                            "is_new_user", data.isNewUser.toInt().toString()
                        )
                        UserContext.switchUser(data.user.userID)
                        UserContext.requestRefresh()
                        AuthStore.save(data)
                        Analytics2.logEvent("googleLogin")
                        delay(1000)
                        LoginNavigator.navigateAfterLogin(
                            data.user.userID,
                            deeplinkUri,
                            data.onBoarding,
                            data.user.onBoarding,
                            data.isNewUser
                        )
                    },
                    setLoading = { mutableLoading.value = it }
                )?.let { EventBus.post(it) }
            }
        }
    }

    /**
     * Builds the intent the screen launches. Its result comes back through handleSignInResult.
     */
    fun getSignInIntent(context: Context): Intent = googleSignIn.getSignInIntent(context)

    fun showReactiveAccountDialog(context: Context) {
        // Stops the earlier watch coroutine before a new one replaces it, since the old job would
        // otherwise keep receiving events.
        reactiveDialogJob?.cancel()
        reactiveDialogJob = launch {
            // Each call replaces the previous watcher, and every ReactiveData event it receives opens
            // a new dialog; other event types are ignored.
            EventBus.watch { reactiveData ->
                if (reactiveData is ReactiveData) {
                    val title = context.getString(WordingR.string.reactive_account)
                    // The message is four wording parts with three parts set in a weight-500
                    // typeface: user name, delete date and expire date. For example: part 1,
                    // space, name, space, part 2, space, date, part 3, space, date, part 4.
                    val message = PBDTextView.SafeSpannableStringBuilder {}.apply {
                        append(context.getString(WordingR.string.reactive_account_content_part_1))
                        append(" ")
                        inSpans(CustomTypefaceSpan(TypefaceUtils.create(Typeface.DEFAULT, 500, false))) {
                            append(reactiveData.user.userName)
                        }
                        append(" ")
                        append(context.getString(WordingR.string.reactive_account_content_part_2))
                        append(" ")
                        inSpans(CustomTypefaceSpan(TypefaceUtils.create(Typeface.DEFAULT, 500, false))) {
                            append(DateFormatter.format(reactiveData.deleteDate))
                        }
                        append(context.getString(WordingR.string.reactive_account_content_part_3))
                        append(" ")
                        inSpans(CustomTypefaceSpan(TypefaceUtils.create(Typeface.DEFAULT, 500, false))) {
                            append(DateFormatter.format(reactiveData.expireDate))
                        }
                        append(context.getString(WordingR.string.reactive_account_content_part_4))
                    }
                    // Every dialog button reaches this listener. The common_ok button starts
                    // reactivation, and every button, cancel included, clears the loading flag.
                    val onClickListener: View.OnClickListener = View.OnClickListener { v ->
                        when (v.id) {
                            R.id.common_ok -> reactivateAccount(reactiveData)
                        }
                        mutableLoading.value = false
                    }
                    // The trailing false is passed with the two actions. The actions are confirm
                    // (common_ok) and cancel (android button2), and their ids are matched by the
                    // listener above.
                    AppAlertDialog(
                        context,
                        title,
                        SpannedString(message),
                        clickListener = onClickListener
                    ).addActionsArray(
                        arrayOf(
                            AppAlertDialog.AlertAction(
                                R.id.common_ok,
                                context.getString(WordingR.string.reactive)
                            ),
                            AppAlertDialog.AlertAction(
                                android.R.id.button2,
                                context.getString(WordingR.string.common_cancel)
                            )
                        ),
                        false
                    ).show()
                }
            }
        }
    }

    fun reactivateAccount(data: ReactiveData) {
        // Runs the request in a coroutine, so this call returns at once and the result arrives
        // through navigation or the loading flag.
        launch {
            try {
                mutableLoading.value = true
                // A new AuthService proxy is created from the factory client on each reactivation.
                val authService = ServiceFactory.getClient().create(AuthService::class.java)
                val response = authService.activateAccount(
                    ActiveAccountReqBody(data.auth)
                )
                // The success path runs only when handleError returns false for the response's
                // error. data is then force-unwrapped, so a null data throws and ends up in the
                // catch below.
                if (!response.error.handleError()) {
                    AuthStore.saveResult(response)
                    LoginNavigator.navigateAfterReactivation(
                        response.data!!.user.userID,
                        deeplinkUri,
                        userOnBoarding = response.data!!.user.onBoarding,
                        isNewUser = response.data!!.isNewUser
                    )
                }
            } catch (e: Throwable) {
                // Any failure, network or null data, is logged and reported instead of
                // propagating, and the user stays on this screen.
                AppLogger.error("PDB_LOGIN", e)
                e.reportError()
            } finally {
                // Clears loading on every exit: success, handled error or exception.
                mutableLoading.value = false
            }
        }
    }
}
