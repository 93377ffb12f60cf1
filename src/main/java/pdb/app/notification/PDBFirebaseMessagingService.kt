/*
 * Receives Firebase Cloud Messaging tokens and push notifications. The companion holds the current
 * token, mirrored in preferences under "FirebaseFCMToken", and an ordered list of PushListener
 * handlers. onCreate restores the saved token so that onNewToken can skip a token it already has.
 * A changed token is saved and uploaded for a signed-in user, then passed to every handler. An
 * incoming notification is offered to the handlers in order, and a toast is shown only when none
 * claims it.
 */
package pdb.app.notification

import android.os.Bundle
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import pdb.app.base.toast.AppToast
import pdb.app.common.UserContext
import pdb.app.wording.R
import retrofit2.create
import unnamed.Analytics
import unnamed.ApiProvider
import unnamed.AppContext
import unnamed.AppLogger
import unnamed.AppPrefs
import unnamed.AppScope
import unnamed.PushListener
import unnamed.appContext
import unnamed.hasError

class PDBFirebaseMessagingService : FirebaseMessagingService() {
    companion object {
        /**
         * Written by fetchToken, onCreate and onNewToken. The private setter keeps all writes
         * inside this class.
         */
        var fcmToken: String? = null
            private set
        /**
         * Registration order decides which handler gets the first chance at each message.
         */
        private val handlers = ArrayList<PushListener>()

        internal fun addPushListener(handler: PushListener) {
            handlers.add(handler)
        }

        fun onTokenUploaded(uid: String) {
            AppLogger.verbose("FCM") { "logUploadToken $uid" }

            val bundle = Bundle().apply { putString("uid", uid) }

            Analytics.firebase(AppContext.context).logEvent("FCMTokenUploaded", bundle)
        }

        /**
         * @throws [Throwable]
         * */
        suspend fun fetchToken(): String {
            // Bridges Firebase's Task callback into a coroutine. A failure rethrows the task's
            // exception, or a RuntimeException when the task has none.
            return suspendCancellableCoroutine { continuation ->
                FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                    if (!task.isSuccessful) {
                        task.exception?.let {
                            AppLogger.error(throwable = it)
                        }
                        continuation.resumeWithException(
                            task.exception ?: RuntimeException("observerToken error")
                        )
                        return@addOnCompleteListener
                    }

                    val token = task.result

                    // The token is saved before resuming, so a later onNewToken with the same
                    // value is treated as unchanged.
                    AppPrefs.prefs().putString("FirebaseFCMToken", token)
                    fcmToken = token

                    AppLogger.error(message = "FCM token = $token")

                    continuation.resume(token)
                }
            }
        }
    }

    override fun onCreate() {
        super.onCreate()

        // A missing or empty saved value leaves fcmToken as it was, which is null on first start.
        AppPrefs.prefs().getString("FirebaseFCMToken")
            .takeIf { !it.isNullOrEmpty() }
            ?.let { fcmToken = it }
    }

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)

        // Messages with no notification payload are ignored entirely.
        val noti = message.notification ?: return

        try {
            // firstOrNull stops at the first handler returning true, so later handlers never see
            // that message.
            val handler = handlers.firstOrNull { it.onMessageReceived(message) }
            if (handler == null) {
                // With no body this returns from the method, so the info log below is skipped too.
                val body = noti.body ?: return
                AppToast.newBuilder()
                    .setTitle(noti.title)
                    .setContent(body)
                    .setStyle(pdb.app.base.R.drawable.img_logo)
                    .setLabel(appContext().getString(R.string.view))
                    .setUrl(message.data["jumpURL"] ?: "")
                    .showIfAllowed()
            }

            AppLogger.info("FCM") { "[${noti.title}],[${noti.body?.take(50)}]" }
        } catch (e: Throwable) {
            // failures while handling a push message are logged
            AppLogger.error(throwable = e)
        }
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)

        // An unchanged token skips saving, uploading and notifying handlers.
        if (token != fcmToken) {
            fcmToken = token

            AppPrefs.prefs().putString("FirebaseFCMToken", token)

            // Upload runs only for a non-empty user id. When signed out, the token is still saved
            // and handlers are still told.
            UserContext.getCurrentUserId().takeIf { it.isNotEmpty() }?.let { uid ->
                AppScope.launch {
                    withContext(Dispatchers.IO) {
                        val result = ApiProvider.service().create<FcmTokenApi>()
                            .uploadToken(token = UserFCMToken(uid, token))
                        // The analytics event is logged only when hasError reports no error for
                        // the upload.
                        if (!hasError(result.error, false)) {
                            onTokenUploaded(uid)
                        }
                    }
                }
            }

            // Handlers are notified as soon as the upload is launched, without waiting for it to
            // finish.
            handlers.forEach { it.onNewToken(token) }
        }
    }
}
