/*
 * Loads the chat channels the user can share to and exposes them in LiveData as ChannelUser rows.
 * loadChannels waits for the chat login, then builds or reuses a ChannelListLoader and refreshes
 * it. Each loader change replaces the private channels list, and updateChannels maps every
 * channel's other user into the UI state.
 */
package pdb.app.profilebase.shareV2

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.launch
import io.getstream.chat.android.client.ChatClient
import io.getstream.chat.android.models.Channel
import kotlinx.coroutines.Job
import pdb.app.base.ui.BaseViewModel
import pdb.app.common.UserContext
import unnamed.ChannelListLoader
import unnamed.isFriend
import unnamed.ImManager
import unnamed.LoadState
import unnamed.channelListFilter
import unnamed.doOnDestroy
import unnamed.getOtherUser
import unnamed.isFriendChannel
import unnamed.isFromBubble
import unnamed.isHidden
import unnamed.isRequestChannel
import unnamed.loadStateOf
import kotlinx.coroutines.flow.first

class ShareToViewModel : BaseViewModel() {
    /**
     * Holds the loader's latest result and is cleared and refilled on each change.
     */
    private val channels = ArrayList<Channel>()
    private val setLoaded = MutableLiveData(UiState(emptyList()))
    val uiState: LiveData<UiState> = setLoaded

    /**
     * This sets the LiveData value directly, so it must run on the main thread.
     */
    private fun updateState(update: (UiState) -> UiState) {
        setLoaded.value = setLoaded.value?.run(update)
    }

    data class ChannelUser(
        val channelType: String,
        val channelId: String,
        val targetUserId: String?,
        val targetUsername: String?,
        val targetUserCover: String?,
    )

    data class UiState(
        val users: List<ChannelUser>,
        val loadState: LoadState = LoadState.NONE,
    )

    private fun updateChannels() {
        updateState {
            it.copy(
                users = channels.map { channel ->
                    val user = channel.getOtherUser()
                    // If the channel has no other user, the target fields are null but the row is
                    // still listed.
                    ChannelUser(
                        channelType = channel.type,
                        channelId = channel.id,
                        targetUserId = user?.id,
                        targetUsername = user?.name,
                        targetUserCover = user?.image
                    )
                },
                loadState = loadStateOf(channels, LoadState.SUCCESS)
            )
        }
    }

    private var createController = false
    private var controller: ChannelListLoader? = null
    private var loadJob: Job? = null
    fun loadChannels(userContext: UserContext, lifecycleOwner: LifecycleOwner) {
        // Returns early once a load has completed or while one is running, so repeated calls don't
        // start parallel refreshes.
        if (createController || (loadJob?.isActive == true)) {
            return
        }

        loadJob = launch {
            // Suspends until loginFlow emits its first value.
            ImManager.loginFlow().first()
            getOrCreateController(userContext, lifecycleOwner).refresh()
        }
    }

    private fun getOrCreateController(
        userContext: UserContext,
        lifecycleOwner: LifecycleOwner
    ): ChannelListLoader {
        if (controller != null) {
            return controller!!
        }

        // The channel filter keeps channels that are not hidden and are either friend channels or
        // request channels created by a friend and not from a bubble. Because && binds tighter
        // than ||, the friend and bubble checks apply only to request channels.
        val loader = ChannelListLoader(
            chatClient = ChatClient.instance(),
            filter = channelListFilter(userContext.getUserId()),
            userContext = userContext,
            channelsFilter = {
                !it.isHidden() && (it.isFriendChannel() || it.isRequestChannel() && UserContext.isFriend(it.createdBy.id) && !it.isFromBubble())
            },
            onChanged = {
                channels.clear()
                channels.addAll(it)
                updateChannels()
            }
        )
        // Setting createController here makes later loadChannels calls return early.
        loader.onCompleteCallback = {
            createController = true
            updateChannels()
        }
        loader.onRetryCallback = {
            loader.refresh()
        }
        loader.observeLifecycle(lifecycleOwner)
        controller = loader

        launch {
            // Clears the cached loader when the owner is destroyed, so the next call builds a
            // fresh one.
            lifecycleOwner.lifecycle.doOnDestroy {
                controller = null
            }
        }

        return controller!!
    }
}
