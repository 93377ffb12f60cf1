/*
 * Holds the state of a screen that plays a bundled background video and shows quoted bubbles, chat
 * entry tabs, a story cover and community tabs loaded from a remote service. start sets the video
 * URI and the preference flag, then triggers a load. It also keeps the story cover in step with
 * the user's IRL setting, and reloads on resume once the last load is at least two minutes old.
 * refreshSoul allows only one load at a time and maps each emitted result into the single state
 * flow.
 */
package pdb.app.user.irl.soul

import android.content.Context
import android.net.Uri
import android.os.SystemClock
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.launch
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pdb.app.common.UserViewModel
import pdb.app.repo.connect.FriendTab
import pdb.app.user.R
import unnamed.AppContextProvider
import unnamed.AppPreferences
import unnamed.ConnectSoulService
import unnamed.LoadState
import unnamed.ServiceFactory
import unnamed.SoulScreenState
import unnamed.getColorCompat
import unnamed.toComposeColor
import unnamed.withAlpha

class SoulViewModel : UserViewModel() {

    /**
     * Starts with an empty video URI until start supplies the bundled one.
     */
    private val uiState = MutableStateFlow(
        SoulScreenState(bgVideoUri = Uri.EMPTY)
    )

    /**
     * Latest story tab from refreshSoul, so the settings collector can restore the cover without a
     * reload; null before the first result.
     */
    private var friendTab: (FriendTab)? = null

    val state: StateFlow<SoulScreenState> = uiState

    private var refreshJob: Job? = null

    private var configJob: Job? = null

    /**
     * Measured on the uptime clock, which keeps the two-minute check unaffected by wall-clock
     * changes.
     */
    private var lastRefreshTime = SystemClock.uptimeMillis()

    fun start(context: Context, lifecycleOwner: LifecycleOwner) {
        val bgVideoUri =
            Uri.parse("android.resource://${context.packageName}/${R.raw.bg_connect}")

        val isDisabled = AppPreferences.isSoulVideoDisabled()

        // Replaces the whole state, so previously loaded lists are dropped until the refresh fills
        // them again.
        uiState.value = SoulScreenState(
            bgVideoUri = bgVideoUri,
            isSoulVideoDisabled = isDisabled
        )

        refreshSoul()

        // Cancelling first stops repeated start calls from stacking settings collectors.
        configJob?.cancel()
        configJob = launch {
            userContext.userConfigState
                .map { it.irlSettings?.enable == true }
                .collectLatest { enable ->
                    uiState.update {
                        // Enabled restores friendTab, which may still be null; disabled clears the
                        // cover.
                        it.copy(
                            storyCover = if (enable) friendTab
                            else null
                        )
                    }
                }
        }

        lifecycleOwner.lifecycleScope.launch {
            // Runs on every resume; for example, a refresh at 20000 ms and a resume at 150000 ms
            // differ by 130000, which is at least 120000, so it reloads.
            lifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                // Reload when resumed at least two minutes after the last refresh
                if (SystemClock.uptimeMillis() - lastRefreshTime >= 120000L) {
                    refreshSoul()
                }
            }
        }
    }

    fun refreshSoul() {
        // Calls made while a load is active are ignored and do not reset the timer.
        if (refreshJob?.isActive == true) return

        // Stamped before the request starts, so the resume check counts from when the last load
        // began.
        lastRefreshTime = SystemClock.uptimeMillis()

        refreshJob = launch {
            uiState.update { it.copy(initState = LoadState.LOADING, isRefreshing = true) }
            try {
                val api = withContext(Dispatchers.IO) {
                    ServiceFactory.retrofit().create(ConnectSoulService::class.java)
                }
                val flow = api.toFlow()
                // Each emission overwrites every field, and any failure here falls into the catch
                // below.
                flow.collectLatest { soul ->
                    friendTab = soul.storyFriendTab
                    val plantList = soul.bubbles?.map {
                        // Wraps each bubble's text in curly quotes, so hi becomes “hi”.
                        it.copy(
                            content = "“${it.content}”"
                        )
                    } ?: emptyList()
                    // Uses only the first tab of this type; if there is none, showWonderChat stays
                    // null.
                    val showWonderChat = soul.friendTabs?.find {
                        it.type == "bubble"
                    }?.let {
                        // The tab colour is tinted at 10% alpha.
                        it.copy(
                            bgColor = AppContextProvider.context().getColorCompat(
                                pdb.app.base.R.color.solid_viva_work
                            )
                                .withAlpha(0.1f)
                                .toComposeColor()
                        )
                    }
                    val showPaperPlane = soul.friendTabs?.find {
                        it.type == "planePlane"
                    }?.let {
                        it.copy(
                            bgColor = AppContextProvider.context().getColorCompat(
                                pdb.app.base.R.color.solid_viva_airplane
                            )
                                .withAlpha(0.1f)
                                .toComposeColor()
                        )
                    }
                    // Same check as the settings collector, so the first result agrees with the
                    // current setting.
                    val storyCover = soul.storyFriendTab?.run {
                        if (userContext.userConfigState.value.irlSettings?.enable == true) {
                            this
                        } else {
                            null
                        }
                    }
                    val groupChat = soul.friendTabs?.find {
                        it.type == "groupChat"
                    }
                    val communityTabs = soul.communityTabs
                        .filter { it == "groupChat" || it == "community" }
                    uiState.update {
                        it.copy(
                            plants = plantList,
                            showWonderChat = showWonderChat,
                            showPaperPlane = showPaperPlane,
                            storyCover = storyCover,
                            groupChat = groupChat,
                            initState = LoadState.SUCCESS,
                            communityTabs = communityTabs,
                            isRefreshing = false
                        )
                    }
                }
            } catch (e: Throwable) {
                // Lists from an earlier success stay in place; only the load flags change.
                uiState.update { it.copy(initState = LoadState.ERROR, isRefreshing = false) }
            }
        }
    }
}
