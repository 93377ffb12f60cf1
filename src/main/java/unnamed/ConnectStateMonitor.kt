/*
 * Merges the channel items of several loaders into one list and tracks their combined load state.
 * At construction, the loaders' LiveData states are combined into liveState. Each loader's
 * callbacks are wrapped so that finished loads publish the merged items to state and start a new
 * observeStatus pass. observeStatus fetches connect data once and then refreshes loaders in order.
 * currentIndex is shared across passes and marks the next loader to refresh.
 */
package unnamed

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asFlow
import androidx.lifecycle.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapMerge
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.retryWhen
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.launch
import pdb.app.base.ui.PagingState
import pdb.app.base.ui.emptyState
import pdb.app.base.ui.loadedState
import pdb.app.base.ui.loadingState
import pdb.app.base.ui.noneState
import pdb.app.im.api.IMAPI
import pdb.app.im.api.IMConnectData
import pdb.app.im.api.fetchConnectData

class ConnectStateMonitor(
    private val lifecycle: Lifecycle,
    private val loaders: List<ChannelListLoader>,
) {
    /**
     * Only ever increases, in observeStatus; once it passes the last index, allReady is true.
     */
    private var currentIndex = 0
    /**
     * Cached by observeConnect after the first fetch, so later calls skip the network.
     */
    private var connectData: IMConnectData? = null

    private val mutableState = MutableStateFlow<List<Any>>(emptyList())
    val state: StateFlow<List<Any>> = mutableState

    private val mutableLiveState = MutableLiveData<LoadState>(LoadState.NONE)
    val liveState: LiveData<LoadState> = mutableLiveState

    val imApi by lazy { ApiProvider.retrofit().create(IMAPI::class.java) }

    init {
        lifecycle.coroutineScope.launch {
            // ERROR outranks LOADING, so one failing loader reports ERROR even while others load.
            combine(loaders.map { (it.loadState as LiveData<LoadState>).asFlow() }) { states ->
                when {
                    states.any { it == LoadState.ERROR } -> LoadState.ERROR
                    states.any { it == LoadState.LOADING } -> LoadState.LOADING
                    else -> LoadState.NONE
                }
            }.collectLatest { mutableLiveState.value = it }
        }
        // 监听加载完成事件
        loaders.forEach { loader ->
            loader.afterLoadAction = { mutableState.value = merge2() }
            // The previous callback is kept and run first, so wrapping does not drop it.
            val before = loader.onCompleteCallback
            loader.onCompleteCallback = {
                before?.invoke()
                lifecycle.coroutineScope.launch { observeStatus().collect() }
                if (allReady()) mutableState.value = merge2()
            }
        }
    }

    /**
     * Items keep loader order: all of the first loader's items, then the second's.
     */
    private fun merge2() =
        loaders.map { it.channelItems }.flatten()

    // 下标越界时视为全部就绪
    fun allReady() =
        currentIndex !in loaders.indices || loaders.all { it.isLoading }

    /**
     * A fetch retries after delays of attempt×1000 ms (0 s, 1 s, 2 s…) while attempt < 10, and
     * take(1) keeps only the first value.
     */
    fun observeConnect() =
        connectData
            ?.mapTo { flow { emit(this@mapTo) } }
            ?: imApi.fetchConnectData()
                .retryWhen { _, attempt -> delay(attempt * 1_000); attempt < 10L }
                .take(1)
                .onEach { connectData = it }

    fun observeStatus(): Flow<PagingState> =
        observeConnect()
            .flatMapMerge { connect ->
                if (connect.enableConnect()) {
                    // Each client emission becomes true, so the refresh pass below reruns every
                    // time the client changes.
                    ImManager.clientFlow.map { true }
                } else {
                    flow { emit(false) }
                }
            }.flatMapMerge { enableConnect ->
                flow {
                    if (enableConnect) {
                        if (allReady()) {
                            emit(PagingState.loadedState())
                        } else {
                            emit(PagingState.loadingState())
                            // The refresh chain advances while the current loader reports
                            // isLoading after 250 ms. For example, with two loaders that both
                            // report it, index 0 and then 1 are refreshed, and index 2 ends the
                            // loop.
                            loaders[currentIndex].refresh()
                            delay(250)
                            while (currentIndex < loaders.size
                                && loaders[currentIndex].isLoading
                            ) {
                                loaders.getOrNull(++currentIndex)?.refresh()
                                delay(250)
                            }
                            if (allReady()) {
                                // Reports empty only when every loader's merged items are empty.
                                if (merge2().isEmpty()) emit(PagingState.emptyState()) else emit(PagingState.loadedState())
                            } else {
                                // The chain stopped at a loader that did not report isLoading.
                                emit(PagingState.noneState())
                            }
                        }
                    } else {
                        // Connecting is disabled, so no loader is refreshed.
                        emit(PagingState.emptyState())
                    }
                }
            }
}
