/*
 * Binds the client events of one chat channel to a ChatViewModel while the given lifecycle owner
 * allows it. The channel client for cid comes from the shared ImManager client and is stored on
 * the model before any subscription is made. New messages decide whether sending is enabled.
 * Channel updates reclassify the chat type and refresh how the two users are connected. Presence
 * changes of the current user toggle the online flag, and deletion of this channel closes the
 * instant chat tracker and shows a warning.
 */
package pdb.app.chat

import androidx.lifecycle.LifecycleOwner
import pdb.app.base.toast.AppToast
import pdb.app.base.toast.showWarningMessage
import pdb.app.chat.instant.InstantChatTracker
import pdb.app.common.UserContext
import pdb.app.wording.R
import unnamed.AppContextProvider
import io.getstream.chat.android.client.events.ChannelDeletedEvent
import io.getstream.chat.android.client.events.ChannelTruncatedEvent
import io.getstream.chat.android.client.events.ChannelUpdatedEvent
import pdb.app.im.api.ChatType
import unnamed.ChatUiState
import io.getstream.chat.android.client.events.ConnectedEvent
import unnamed.ImManager
import unnamed.Logger3
import io.getstream.chat.android.client.events.NewMessageEvent
import io.getstream.chat.android.client.events.UserPresenceChangedEvent
import unnamed.getCommonInterest
import unnamed.getConnectedThrough
import unnamed.isExpireChannel
import unnamed.isFromBubble
import unnamed.isFromContacts
import unnamed.isFromPaperPlane
import unnamed.isGroupChat
import unnamed.isInstantChat
import unnamed.isLivestreamWithGroupId
import unnamed.isRegularChannel
import unnamed.isRequestChannel
import unnamed.updateState

suspend fun subscribeToChannelEvents(
    cid: String,
    model: ChatViewModel,
    owner: LifecycleOwner
) {
    val client = ImManager.getChatClient()
    val channelClient = client.channel(cid)
    // The model holds the client before subscribeFor runs, so the client is already in place when
    // the first event reaches the handler.
    model.setChannelClient(channelClient)

    // The subscription is tied to owner, so the Stream client drops it when that lifecycle is
    // destroyed, and each event is matched by its class.
    channelClient.subscribeFor(
        owner,
        ConnectedEvent::class.java,
        NewMessageEvent::class.java,
        ChannelTruncatedEvent::class.java,
        ChannelUpdatedEvent::class.java,
        UserPresenceChangedEvent::class.java,
        UserPresenceChangedEvent::class.java,
        ChannelDeletedEvent::class.java,
    ) { event ->
        when (event) {
            is NewMessageEvent -> {
                // Sending stays allowed when more messages remain or the sender is someone else.
                // For example, if the current user sends and hasMoreMessages is false, sending is
                // turned off.
                model.setCanSend(
                    model.hasMoreMessages() || !UserContext.isCurrentUser(event.message.user.id)
                )
            }

            is ChannelUpdatedEvent -> {
                // A chat that is already FRIEND only clears its update flag. It skips
                // reclassification and the connection details, but still reaches onFirstEmit and
                // the log below.
                if (model.channelTypeState.value == ChatType.FRIEND) {
                    model.emitUpdate { clearUpdateFlag() }
                } else {
                    // The checks run in this order and the first match wins, so a channel that is
                    // both instant and expired becomes INSTANT.
                    if (event.channel.isLivestreamWithGroupId()) {
                        model.channelTypeState.value = ChatType.GROUP
                        model.emitUpdate {
                            // The update flag is set only when the livestream channel is not a
                            // group chat.
                            ChatUiState(updateFlag = !event.channel.isGroupChat())
                        }
                    } else if (event.channel.isInstantChat()) {
                        model.channelTypeState.value = ChatType.INSTANT
                        model.setInstantChat(true)
                        model.emitUpdate {
                            ChatUiState(updateFlag = false)
                        }
                    } else if (
                        event.channel.isRequestChannel()
                        && !UserContext.isCurrentUser(event.channel.createdBy.id)
                    ) {
                        model.channelTypeState.value = ChatType.REQUEST
                        model.emitUpdate {
                            ChatUiState(updateFlag = false)
                        }
                    } else if (event.channel.isExpireChannel()) {
                        model.channelTypeState.value = ChatType.EXPIRED
                        model.emitUpdate {
                            ChatUiState(updateFlag = false)
                        }
                    } else {
                        // Any channel that matches none of the checks above becomes FRIEND, and
                        // its update flag follows isRegularChannel.
                        model.channelTypeState.value = ChatType.FRIEND
                        model.emitUpdate {
                            ChatUiState(
                                updateFlag = event.channel.isRegularChannel()
                            )
                        }
                    }

                    val connectedThrough = event.channel.getConnectedThrough()
                    val commonInterest = event.channel.getCommonInterest()
                    // Only the first matching branch runs. A non-empty connectedThrough beats
                    // every source flag, and contacts, bubble and paper plane are tried in that
                    // order, so at most one of flagC, flagA and flagB is set per event. If nothing
                    // matches, the state is left as it is.
                    when {
                        !connectedThrough.isNullOrEmpty() -> {
                            model.scope.updateState { betweenState ->
                                betweenState.copy(
                                    connectedThrough = connectedThrough,
                                    commonInterest = commonInterest
                                )
                            }
                        }

                        event.channel.isFromContacts() -> {
                            model.scope.updateState { betweenState ->
                                betweenState.copy(
                                    flagC = true,
                                    commonInterest = commonInterest
                                )
                            }
                        }

                        event.channel.isFromBubble() -> {
                            model.scope.updateState { betweenState ->
                                betweenState.copy(
                                    flagA = true,
                                    commonInterest = commonInterest
                                )
                            }
                        }

                        event.channel.isFromPaperPlane() -> {
                            model.scope.updateState { betweenState ->
                                betweenState.copy(
                                    flagB = true,
                                    commonInterest = commonInterest
                                )
                            }
                        }

                        // This branch is reached only when no connection source applies, so
                        // commonInterest is stored on its own.
                        !commonInterest.isNullOrEmpty() -> {
                            model.scope.updateState { betweenState ->
                                betweenState.copy(
                                    commonInterest = commonInterest
                                )
                            }
                        }
                    }
                }

                // This runs for every channel update, whichever chat type branch was taken above.
                model.onFirstEmit(event.channel)
                Logger3.log(model.tag) { event.toString() }
            }

            is UserPresenceChangedEvent if event.user.online -> {
                // Because of the guard, this branch takes the online changes and the next branch
                // takes the offline ones. Changes for other users are ignored.
                if (UserContext.isCurrentUser(event.user.id)) {
                    model.setOnline(true)
                }
            }

            is UserPresenceChangedEvent -> {
                if (UserContext.isCurrentUser(event.user.id)) {
                    model.setOnline(false)
                }
            }

            is ChannelDeletedEvent -> {
                // Deletions of other channels on the same client are ignored. For this channel,
                // the tracker is closed, a warning toast is shown, and then the read state is
                // reset.
                if (event.cid == cid) {
                    InstantChatTracker.close(true)
                    AppToast.showWarningMessage(
                        AppContextProvider.get().getString(R.string.chat_deleted_toast)
                    )
                    model.emitUpdate { resetReadState() }
                }
            }

            else -> {}
        }
    }
}
