/*
 * Routes incoming Firebase remote messages. Chat pushes go to ChatClient and, when they carry a
 * titled notification, also show an in-app toast with a reply deep link. The toast work runs on
 * AppScope: it resolves the channel from ImManager.channelCache or a time-limited query, and it
 * falls back to a plain toast when no channel is found. New tokens register the device with every
 * PushDelegateProvider delegate, but only while ImManager.initializing is set.
 */
package unnamed

import com.google.firebase.messaging.RemoteMessage
import io.getstream.android.push.PushDevice
import io.getstream.android.push.PushProvider
import io.getstream.android.push.delegate.PushDelegateProvider
import io.getstream.chat.android.client.ChatClient
import io.getstream.chat.android.client.api2.model.requests.QueryChannelRequest
import io.getstream.chat.android.models.Message
import io.getstream.chat.android.models.PushMessage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import pdb.app.base.toast.AppToast
import pdb.app.im.R.drawable
import pdb.app.wording.R.string

object PushNotificationHandler : PushListener {

    /**
     * Used by registerDevice when no provider name is passed; it is exposed as a Java field so
     * callers can reassign it.
     */
    @JvmField
    var defaultProviderName = "pdb_firebase"

    @JvmStatic
    fun handleMessage(remoteMessage: RemoteMessage): Boolean {
        // Returning false for non-chat messages tells the caller the message was not consumed.
        if (!PushMessageUtils.isChatMessage(remoteMessage)) return false

        val pushMessage: PushMessage = PushMessageUtils.toPushMessage(remoteMessage)
        // The Stream client receives every chat push, whether or not a toast follows.
        ChatClient.handlePushMessage(pushMessage)
        if (ImManager.language != PushMessageUtils.channelCid(pushMessage)) {
            // A push without a notification or title shows no toast, but handleMessage still
            // returns true.
            remoteMessage.notification?.let {
                val title = it.title ?: return@let
                AppScope.launch {
                    val channelResult = runCatching {
                        // A cache hit skips the network query entirely.
                        ImManager.channelCache[PushMessageUtils.channelCid(pushMessage)] ?: run {
                            // The query is capped at 1000 ms; a timeout or an error result both
                            // yield null.
                            val queryChannelResult = withTimeoutOrNull(1000) {
                                ImManager.initClientOrDefault()
                                    .queryChannel(
                                        pushMessage.channelType,
                                        pushMessage.channelId,
                                        QueryChannelRequest()
                                    )
                                    .await()
                                    .getOrNull()
                            }
                            if (queryChannelResult == null) {
                                // On a null result the cache is read again, so an entry stored in
                                // the meantime is still used.
                                ImManager.channelCache[PushMessageUtils.channelCid(pushMessage)]
                            } else {
                                // The cache is only written on the main dispatcher.
                                withContext(Dispatchers.Main) {
                                    ImManager.channelCache.put(queryChannelResult.cid, queryChannelResult)
                                }
                                queryChannelResult
                            }
                        } ?: run {
                            // A missing channel becomes a failure inside runCatching, which
                            // selects the fallback toast below.
                            throw RuntimeException("Can't get channel of ${PushMessageUtils.channelCid(pushMessage)}")
                        }
                    }

                    if (channelResult.isFailure) {
                        // The fallback uses the generic icon and the raw notification body, with
                        // no channel image.
                        AppToast.createBuilder()
                            .setStyle(drawable.ic_chat_request)
                            .setTitle(title)
                            .setContent(it.body ?: "")
                            .setLabel(AppContextProvider.appContext().getString(string.common_reply))
                            .setUrl(PushMessageUtils.buildDeepLink(remoteMessage.toIntent()).toString())
                            .showIfAllowed()
                        return@launch
                    }
                    val channel = channelResult.getOrThrow()

                    // Load the full message when the body mentions the current user by name.
                    var message: Message? = null
                    // The full message is fetched only for livestream-with-group-id channels whose
                    // body contains "@" followed by the current user's name.
                    if (channel.isLivestreamWithGroupId() && it.body
                            ?.contains("@${CurrentUserProvider.nameProvider()?.invoke()}") == true
                    ) {
                        // The fetch runs on IO with a 2-second cap; a failure or timeout leaves
                        // message null, so the text falls back to the body.
                        runCatching {
                            withTimeoutOrNull(2_000) {
                                withContext(Dispatchers.IO) {
                                    message =
                                        ImManager.initClientOrDefault().getMessage(pushMessage.messageId).await().getOrNull()
                                }
                            }
                        }
                    }
                    val mentioned =
                        message?.mentionedUsers?.any { user -> user.id == CurrentUserProvider.idProvider()?.invoke() } == true
                    val messageText = if (mentioned) {
                        "${message?.user?.name} mentioned you"
                    } else {
                        it.body
                    }


                    AppToast.createBuilder().apply {
                        // Image choice is the channel image, then the other user's image, then
                        // empty; empty selects the generic icon instead of a link.
                        val imageUrl = channel.image.orIfEmpty { channel.getOtherUser()?.image ?: "" }
                        if (imageUrl.isEmpty()) {
                            setStyle(drawable.ic_chat_request)
                        } else {
                            // The blur radius is 25 for blurred non-friend channels and 0
                            // otherwise.
                            setLink(imageUrl, if (channel.isBlurredNonFriend()) 25 else 0)
                            setClosable(true)
                        }
                        // With no text, the toast shows "PDB" as its title and moves the
                        // notification title into the content.
                        if (messageText.isNullOrEmpty()) {
                            setTitle("PDB")
                            setContent(title)
                        } else {
                            setTitle(title)
                            setContent(messageText)
                        }
                    }.setLabel(AppContextProvider.appContext().getString(string.common_reply))
                        .setUrl(PushMessageUtils.buildDeepLink(remoteMessage.toIntent()).toString())
                        .showIfAllowed()
                }
            }
        }

        // Returns true as soon as a chat push is handed off, because the toast is built
        // asynchronously.
        return true
    }

    @JvmStatic
    fun registerDevice(token: String, providerName: String? = defaultProviderName) {
        // Every registered delegate receives an identical PushDevice.
        PushDelegateProvider.delegates.forEach {
            it.registerPushDevice(
                PushDevice(
                    token,
                    PushProvider.FIREBASE,
                    providerName!!
                )
            )
        }
    }

    /**
     * Token refreshes arriving while ImManager.initializing is false are dropped.
     */
    override fun onNewToken(token: String) {
        if (!ImManager.initializing.get()) return
        registerDevice(token)
    }

    /**
     * Defers entirely to handleMessage, so the listener's result matches the static entry point.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage): Boolean {
        return handleMessage(remoteMessage)
    }
}
