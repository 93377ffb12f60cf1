package unnamed


import android.content.Context
import android.content.Intent

import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Status

import pdb.app.base.R as BaseR
import pdb.app.base.toast.AppToast
import pdb.app.network.ServiceFactory
import pdb.app.repo.auth.Data
import pdb.app.repo.auth.ReactiveData
import pdb.app.repo.auth.ReqBodyGoogleAuth
import pdb.app.wording.R as WordingR

/**
 * Google Sign-In flow and the exchange of its token with the backend.
 */
class GoogleAuthManager {
    private val webClientId =
        "YOUR_WEB_CLIENT_ID.apps.googleusercontent.com"
    private val logTag = "Auth"

    private var client: GoogleSignInClient? = null

    /**
     * Handles the Intent returned by the sign-in activity and passes the
     * account's token to [success].
     */
    fun handleSignInResult(data: Intent, success: (String) -> Unit) {
        // The success, failure and cancel listeners all hang off this one task, so each outcome is
        // handled separately below.
        val task = GoogleSignIn.getSignedInAccountFromIntent(data)
        task
            .addOnSuccessListener { account ->
                val token = account.idToken
                Logger.d(logTag, "GoogleSignIn account ${account.email}")
                // A null or empty token counts as failure: the error toast is shown and success is
                // never called.
                if (token == null || token.isEmpty()) {
                    Logger.log(logTag) { "unable to get google sign in token" }
                    AppToast
                        .newBuilder()
                        .setStyle(BaseR.drawable.ic_error)
                        .setContent(
                            AppContextProvider.context().getString(WordingR.string.common_error_state),
                        ).showIfAllowed()
                } else {
                    Logger.d(logTag, "token received")
                    // success runs before the client calls below, so the caller gets the token
                    // whatever the remember preference says.
                    success(token)
                    // only when the Google login is not to be remembered
                    if (!AppPreferences.isRememberGoogleAuth()) {
                        client?.signOut()
                        client?.revokeAccess()
                    }
                }
            }
        task.addOnFailureListener {
            Logger.e(logTag, it)
            val msg =
                if (it is ApiException) {
                    Logger.w(logTag, it.status.toString())
                    errorMessage(it)
                } else {
                    AppContextProvider.context().getString(WordingR.string.common_error_state)
                }
            // A null message ends the listener with no toast; errorMessage returns null for
            // Status.RESULT_CANCELED and status code 12501.
            AppToast
                .newBuilder()
                .setStyle(BaseR.drawable.ic_error)
                .setContent(msg ?: return@addOnFailureListener)
                .showIfAllowed()
        }
        task.addOnCanceledListener {
            Logger.w(logTag, "google cancel")
        }
    }

    /**
     * Provide a sign-in Intent to use with a result launcher.
     */
    fun getSignInIntent(context: Context): Intent {
        // Built once per instance with the first caller's context; later contexts are ignored, and
        // getSignInClient shares this client.
        if (client == null) {
            val gso =
                GoogleSignInOptions
                    .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestIdToken(webClientId)
                    .build()
            client = GoogleSignIn.getClient(context, gso)
        }
        return client!!.signInIntent
    }

    fun getSignInClient(context: Context): GoogleSignInClient {
        if (client == null) {
            val gso =
                GoogleSignInOptions
                    .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestIdToken(webClientId)
                    .build()
            client = GoogleSignIn.getClient(context, gso)
        }
        return client!!
    }

    /**
     * Sends the Google token to the backend; [setLoading] is told when the request starts and ends.
     */
    suspend fun exchangeToken(
        token: String,
        postExchange: suspend (Data) -> Unit,
        setLoading: (Boolean) -> Unit,
    ): ReactiveData? {
        try {
            // Every path below, including the catch, calls setLoading(false) exactly once.
            setLoading(true)
            val api = ServiceFactory.retrofit().create(AuthApi::class.java)
            val result = api.googleAuth(ReqBodyGoogleAuth(token).toJsonBody())
            // When the response reports an error, any data it still carries is returned without
            // saving or calling postExchange; the error is shown only when there is no data.
            if (result.error.hasError()) {
                val data =
                    AuthStore.toReactiveData(result.data)
                if (data == null) {
                    result.error.showError()
                }
                setLoading(false)
                return data
            } else {
                // Saved before postExchange runs; this path then returns null.
                AuthStore.saveResult(result)
                Logger.e(logTag, result.toString())
                setLoading(false)
                result.data?.let { postExchange(it) }
            }
        } catch (err: Throwable) {
            Logger.e(logTag, err)
            err.reportError()
            setLoading(false)
        }
        return null
    }

    /**
     * Maps a sign-in failure to toast text; null means show nothing.
     */
    fun errorMessage(exception: ApiException): String? {
        val message =
            when (exception.status) {
                Status.RESULT_INTERNAL_ERROR,
                Status.RESULT_INTERRUPTED,
                Status.RESULT_TIMEOUT,
                -> {
                    AppContextProvider.context().getString(WordingR.string.network_error)
                }
                Status.RESULT_CANCELED -> {
                    return null
                }
                else -> {
                    // Statuses not matched above fall back to the numeric code: 7 gives the
                    // network message, 12501 none, anything else the generic one.
                    when (exception.statusCode) {
                        7 -> {
                            AppContextProvider.context().getString(WordingR.string.network_error)
                        }
                        12501 -> {
                            null
                        }
                        else -> {
                            AppContextProvider.context().getString(WordingR.string.common_error_state)
                        }
                    }
                }
            }
        return message
    }
}
