/*
 * Runs moderation actions on one chat channel from a list. Mute and unmute update a local flag and
 * call the chat client. Delete asks first through a two-button dialog whose delete button calls
 * deleteChannel. Each network path takes the first client from ImManager.clientFlow, does its work
 * on the IO dispatcher inside a coroutine started by launch, and logs any error when the job
 * completes. The item's localIsMute is shared state: setMuted writes it before the request and
 * restores it if the request fails.
 */
package pdb.app.chat.channels

import android.content.Context
import androidx.lifecycle.launch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.withContext
import pdb.app.base.R
import pdb.app.common.UserViewModel
import pdb.app.common.track.Track
import pdb.app.wording.R.string
import unnamed.AppAlertDialog
import unnamed.ImManager
import unnamed.ModAction
import unnamed.getOtherUser
import unnamed.isRequestChannel
import unnamed.logError

abstract class BaseChannelViewModel : UserViewModel() {
    fun performAction(
        context: Context,
        action: ModAction,
        channel: ChatListItem.ChatChannel
    ) {
        // Actions other than UnMute, Mute and Delete fall through to the empty branch and are
        // ignored.
        when (action) {
            ModAction.UnMute -> {
                setMuted(channel, false)
            }
            ModAction.Mute -> {
                setMuted(channel, true)
            }
            ModAction.Delete -> {
                showDeleteDialog(context, channel)
            }
            else -> {}
        }
    }

    fun setMuted(channel: ChatListItem.ChatChannel, isMute: Boolean) {
        launch {
            // take(1) with first() runs the block once, against whichever client the flow emits
            // first; until it emits, the coroutine stays suspended.
            ImManager.clientFlow
                .take(1)
                .map {
                    withContext(Dispatchers.IO) {
                        // The prior value is captured before either branch, so a failed request
                        // rolls back to exactly that state. For example, if the flag was false and
                        // muteChannel throws, it goes back to false.
                        val previous = channel.localIsMute
                        try {
                            if (isMute) {
                                // The local flag is set before the request so the list can reflect it
                                // at once; it is restored to its previous value if the call throws.
                                channel.localIsMute = true
                                // getOrThrow turns a failed result into an exception, so the catch
                                // below can restore the flag.
                                it.muteChannel(channel.channel.type, channel.channel.id).await().getOrThrow()
                            } else {
                                channel.localIsMute = false
                                it.unmuteChannel(channel.channel.type, channel.channel.id).await().getOrThrow()
                            }
                        } catch (e: Throwable) {
                            channel.localIsMute = previous
                            // Rethrowing lets the completion handler receive the error and log it.
                            throw e
                        }
                    }
                }
                .first()
        }.invokeOnCompletion {
            // The cause is null on normal completion; a cancellation also arrives here as a
            // non-null cause and is logged.
            it?.let { error -> logError(error) }
        }
    }

    fun showDeleteDialog(
        context: Context,
        channel: ChatListItem.ChatChannel
    ) {
        AppAlertDialog(
            context,
            context.getString(string.chat_delete_channel_alert_title),
            context.getString(string.chat_delete_channel_alert_content),
            clickListener = { view ->
                when (view.id) {
                    // Cancel has no branch here, so clicking it does nothing beyond what the
                    // dialog itself does.
                    R.id.common_delete -> deleteChannel(channel)
                }
            }
        )
            .addActionsArray(
                arrayOf(
                    AppAlertDialog.AlertAction(
                        R.id.common_cancel,
                        context.getString(string.common_cancel)
                    ),
                    AppAlertDialog.AlertAction(
                        R.id.common_delete,
                        context.getString(string.common_delete)
                    )
                ),
                true
            )
            .show()
    }

    fun deleteChannel(channel: ChatListItem.ChatChannel) {
        launch {
            ImManager.clientFlow
                .take(1)
                .map { client ->
                    withContext(Dispatchers.IO) {
                        // Hides the channel and clears its history
                        client.hideChannel(channel.channel.type, channel.channel.id, true)
                            .await()

                        // Tracking runs after the hide call has been awaited; the result of that
                        // call is not checked here.
                        val user = channel.channel.getOtherUser()

                        // A channel with no other user is not tracked. Request channels and
                        // ordinary chats are reported as different leave events.
                        if (user != null) {
                            if (channel.channel.isRequestChannel()) {
                                Track.instance.leaveRequest(user.id)
                            } else {
                                Track.instance.leaveChat(user.id)
                            }
                        }
                    }
                }
                .first()
        }.invokeOnCompletion {
            it?.let { error -> logError(error) }
        }
    }
}
