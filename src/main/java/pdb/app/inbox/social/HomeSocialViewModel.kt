/*
 * Holds social-screen display state as LiveData, each backed by a private mutable value and
 * exposed read-only. Construction starts three coroutines: one copies the coin and visitor badges
 * from the user status tree, one derives relationship status and cover URL from user info with
 * defaults, and one sets up the IM client and mirrors its connection state. The notification count
 * is filled in only after observeLifecycle is called with an owner.
 */
package pdb.app.inbox.social

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.launch
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import io.getstream.chat.android.models.ConnectionState
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.retryWhen
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import pdb.app.common.UserContext
import pdb.app.common.UserViewModel
import pdb.app.repo.user.FeelingStatus
import unnamed.ImManager
import unnamed.LogTag
import unnamed.Logger
import unnamed.defaultCoverUrl
import unnamed.inboxRepo

class HomeSocialViewModel : UserViewModel() {
    private val coinCountData: MutableLiveData<Int?> = MutableLiveData(0)
    val coinCount: LiveData<Int?> = coinCountData

    private val coverUrlData: MutableLiveData<String?> = MutableLiveData(null)
    val coverUrl: LiveData<String?> = coverUrlData

    private val notifyCountData: MutableLiveData<Int?> = MutableLiveData(0)
    private val notifyCount: LiveData<Int?> = notifyCountData

    private val connectionStateData: MutableLiveData<ConnectionState?> = MutableLiveData(null)
    val connectionState: LiveData<ConnectionState?> = connectionStateData

    /**
     * Starts at the default feeling status so observers see a value before user info arrives.
     */
    private val relationshipStatusData: MutableLiveData<Int?> = MutableLiveData(FeelingStatus.defaultStatus().status)
    val relationshipStatus: LiveData<Int?> = relationshipStatusData

    private val visitorCountData: MutableLiveData<Int?> = MutableLiveData(0)
    val visitorCount: LiveData<Int?> = visitorCountData

    init {
        launch {
            // Only nodes whose parent key is "UserCoin" or whose own key is "visitor" trigger an
            // update, and each update re-reads both badges.
            UserContext.current().getStatusTree().collectUpdates(
                filter = {
                    it?.parent?.key == "UserCoin" || it?.key == "visitor"
                },
                onUpdate = {
                    coinCountData.value = it.getBadge("UserCoin")
                    visitorCountData.value = it.getBadge("visitor")
                }
            )
        }

        launch {
            // Null user info is dropped and an unchanged value is skipped, so the fields are
            // rewritten only when the user info really changes.
            UserContext.current().ensureUserInfo().filterNotNull().distinctUntilChanged().collectLatest {
                relationshipStatusData.value = it.relationshipStatus?.id ?: FeelingStatus.defaultStatus().status
                coverUrlData.value = it.coverUrl() ?: defaultCoverUrl()
            }
        }

        // Captured by the collector below so that at most one reconnect wait runs at a time.
        var imConnectJob: Job? = null
        launch {
            flow { emit(ImManager.initClient()) }
                // Retry the client setup every 3 seconds while this scope is active
                .retryWhen { _, _ ->
                    delay(3000L)
                    // Returning false once the scope is cancelled ends the retries; otherwise a
                    // failed client setup is retried with no limit.
                    isActive
                }
                .transformLatest { connectState ->
                    emitAll(connectState.clientState.connectionState)
                }
                .collectLatest { connectionState ->
                    Logger.d(LogTag, "IM connectionState $connectionState")
                    connectionStateData.value = connectionState
                    if (connectionState == ConnectionState.Offline) {
                        // A new job starts only if no earlier one is still running, so repeated
                        // Offline states do not stack jobs.
                        if (imConnectJob?.isActive != true) {
                            imConnectJob = this@HomeSocialViewModel.launch {
                                ImManager.clientFlow.first()
                            }
                        }
                    }
                }
        }
    }

    /**
     * Collects only while the owner is RESUMED, stopping on pause and restarting on resume; each
     * call adds another collector.
     */
    fun observeLifecycle(lifecycleOwner: LifecycleOwner) {
        lifecycleOwner.lifecycleScope.launch {
            lifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                // Reduces each inbox summary to its total notify count.
                userContext.inboxRepo()
                    .summaryFlow()
                    .map { it.allNotify() }
                    .onEach { count ->
                        notifyCountData.value = count
                    }
                    .collect()
            }
        }
    }
}
