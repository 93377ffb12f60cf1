/*
 * Turns the user's chat channels into a list of share targets and sends to the one picked.
 * loadMoreStates emits paging states, waits for the chat client, then refreshes one
 * ChannelListLoader that is built on first use. The loader's callbacks push each new channel list
 * into uiState as ChannelUser rows, and mark the list exhausted when loading ends. sendToUser runs
 * on its own and only moves the loadState tracker through LOADING to SUCCESS or ERROR. Every UI
 * change goes through emitUpdate.
 */
package pdb.app.profilebase.share

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.launch
import io.getstream.chat.android.client.ChatClient
import io.getstream.chat.android.models.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import pdb.app.base.ui.BaseViewModel
import pdb.app.base.ui.PagingState
import pdb.app.base.ui.loadingState
import pdb.app.base.ui.noneState
import pdb.app.common.UserContext
import pdb.app.repo.user.UserItem
import pdb.app.im.api.ChatInfoData
import unnamed.ChangeTracker
import unnamed.ChannelListLoader
import unnamed.ImManager
import unnamed.LoadState
import unnamed.MessageSender
import unnamed.UserTextUtils
import unnamed.doOnDestroy
import unnamed.channelListFilter
import unnamed.getOtherUser
import unnamed.isFriendChannel
import unnamed.isFromBubble
import unnamed.isHidden
import unnamed.isRequestChannel
import unnamed.isFriend
import unnamed.orIfEmpty
import unnamed.stateFor

class ShareToViewModel : BaseViewModel() {

    /**
     * Holds the loader's latest full result. It is cleared and refilled on each change, so it is
     * never appended page by page.
     */
    private val channels = arrayListOf<Channel>()

    data class UiState(
        val users: ChangeTracker<List<UserItem>> = ChangeTracker.createEmptyState(),
        val loadState: ChangeTracker<LoadState> = ChangeTracker.createEmptyState(),
    )

    private val uiStateFlow = MutableStateFlow(UiState())
    val uiState: StateFlow<UiState> = uiStateFlow

    private var refreshUsers: ChannelListLoader? = null
    /**
     * Set only by the loader's completion callback, and nothing here sets it back. Once it is
     * true, every later loadMoreStates call emits NO_MORE and returns without touching the loader.
     */
    private var exhausted = false

    private fun showChannels() {
        emitUpdate {
            copy(
                users = users.withValue(channels.map { ChannelUser(it) }),
                loadState = loadState.withValue(
                    stateFor(channels, LoadState.SUCCESS)
                )
            )
        }
    }

    fun loadMoreStates(
        userContext: UserContext,
        lifecycleOwner: LifecycleOwner
    ): Flow<PagingState> = flow {
        if (exhausted) {
            emit(PagingState(loadState = stateFor(channels, LoadState.NO_MORE)))
            return@flow
        }
        // Shows a loading indicator only while nothing is listed yet. Otherwise it emits none, so
        // rows already shown stay in place during the refresh.
        emit(if (channels.isEmpty()) PagingState.loadingState() else PagingState.noneState())
        // wait until the chat client is available
        ImManager.clientFlow.first()
        val session = getOrCreateSession(userContext, lifecycleOwner)
        session.refresh()
        emit(PagingState.noneState())
    }

    private fun getOrCreateSession(
        userContext: UserContext,
        lifecycleOwner: LifecycleOwner,
    ): ChannelListLoader {
        if (refreshUsers == null) {
            // The filter keeps a channel only if it is not hidden and is either a friend channel
            // or a request channel from a friend that is not from a bubble. Because && binds
            // tighter than ||, the three request conditions form one group.
            val session = ChannelListLoader(
                chatClient = ChatClient.instance(),
                filter = channelListFilter(userContext.getUserId()),
                userContext = userContext,
                channelsFilter = { c ->
                    !c.isHidden() &&
                            (c.isFriendChannel() ||
                                    c.isRequestChannel() && UserContext.isFriend(c.createdBy.id) && !c.isFromBubble())
                },
                onChanged = { all ->
                    channels.clear()
                    channels.addAll(all)
                    showChannels()
                },
            )
            session.onCompleteCallback = {
                exhausted = true
                showChannels()
            }
            session.onRetryCallback = {
                session.refresh()
            }
            session.observeLifecycle(lifecycleOwner)
            refreshUsers = session
            // After the owner is destroyed the field becomes null, so the next loadMoreStates call
            // builds a fresh loader bound to the new owner.
            launch {
                // drop the loader together with the owner's lifecycle
                lifecycleOwner.lifecycle.doOnDestroy {
                    refreshUsers = null
                }
            }
        }
        return refreshUsers!!
    }

    private fun emitUpdate(transform: UiState.() -> UiState) {
        // Each update starts from the current value, so a field the transform does not copy keeps
        // its old tracker.
        uiStateFlow.value = uiStateFlow.value.transform()
    }

    fun sendToUser(user: UserItem, onSuccess: (ChatInfoData) -> Unit) {
        launch {
            emitUpdate {
                copy(loadState = loadState.withValue(LoadState.LOADING))
            }
            // A null user id is sent as an empty string. onSuccess is handed to the sender, and an
            // exception thrown by send becomes the ERROR state.
            runCatching { MessageSender.send(user.id.orEmpty(), onSuccess = onSuccess) }
                .onFailure {
                    emitUpdate {
                        copy(loadState = loadState.withValue(LoadState.ERROR))
                    }
                }
                .onSuccess {
                    emitUpdate {
                        copy(loadState = loadState.withValue(LoadState.SUCCESS))
                    }
                }
        }
    }

    /**
     * Adapts a Channel to UserItem for the share list. The id defaults to the channel id, so each
     * row is keyed by its channel.
     */
    data class ChannelUser(val channel: Channel, override val id: String = channel.id) : UserItem {
        override fun blockStatus(): String = "none"

        /**
         * For example, a channel with an empty image falls back to the other member's image. If
         * there is no other member, the result is an empty string.
         */
        override fun coverUrl(): String =
            channel.image.orIfEmpty { channel.getOtherUser()?.image ?: "" }

        override fun desc(): String = ""

        override fun followStatus(): String = "following"

        override fun name(): String = channel.name.orIfEmpty { channel.getOtherUser()?.name ?: "" }

        override fun personalities(): String? = channel.getOtherUser()?.let(UserTextUtils::personalityText)

        override fun showChatIcon(): Boolean = true

        override fun showOnline(): Boolean = true

        /**
         * Left empty, so relation changes have no effect on a channel row.
         */
        override fun updateRelationState(fromStatus: String?, toStatus: String?) {
        }
    }
}
