/*
 * Keeps a list of items behind a RecyclerView adapter, tracks selection by the string keys from
 * keyOf, and drives paged loading through a shared flow of load requests. configureLoadMore stores
 * the callbacks and starts the collector in launchLoading. It then wraps this adapter in a
 * ConcatAdapter, followed by an optional loading footer, end footer and status view adapter.
 * Requests reach the flow from binding near the list end, from the scroll listener when the list
 * is idle at the bottom, from an empty list being attached, and from requestLoad, retryLoad and
 * reset. Each page result either replaces or extends the items, updates the footers and status
 * view, and is handed to the result collector.
 */
package pdb.app.base.ui

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import androidx.collection.ArraySet
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.coroutineScope
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import pdb.app.base.R
import pdb.app.base.wigets.LoadStatusView
import unnamed.AppLogger
import unnamed.ItemActionListener
import unnamed.LoadRequest
import unnamed.LoadState
import unnamed.OnItemClickListener
import unnamed.doOnDestroy
import unnamed.dpToPx

/**
 * Subclasses supply the view holders. The constructor list is copied into items in init, before
 * any observer can be registered, so no notify call is made.
 */
abstract class BaseAdapter<T>(datas: List<T> = emptyList()) : RecyclerView.Adapter<BaseViewHolder<T>>() {

    /**
     * The ConcatAdapter this adapter sits in, set by configureLoadMore or setConcatAdapter.
     * getVisibleRange reads it to subtract the rows of adapters placed before this one, and
     * cancelDebounce reads it to find the footers again.
     */
    private var con: ConcatAdapter? = null
    /**
     * Backing list for every position-based method. Each method below that changes it follows with
     * the matching notify call.
     */
    private val items = mutableListOf<T>()

    /**
     * Selection is stored by keyOf keys rather than positions. With the default position key, a
     * selection stays on the position, not on the item, when rows are inserted above it.
     */
    val selectedKeys: ArraySet<String> by lazy { ArraySet<String>() }
    /**
     * Stored by configureLoadMore so that cancelDebounce can relaunch the pipeline in the same
     * lifecycle scope.
     */
    private var lifecycle: Lifecycle? = null

    /**
     * Set when a request passes the filter. It is cleared when the loader's flow completes
     * normally or when the collector sees a state other than LOADING. While it is set, the filter
     * drops further requests.
     */
    private var loading = false

    /**
     * Called with the current item count just before each accepted request starts loading.
     */
    private var beforeLoadMore: ((Int) -> Unit)? = null

    /**
     * When false, the loading footer is shown only while the list has at least one item.
     */
    private var showLoadingFooterIfEmpty = true
    /**
     * When false, page items are not written into the list; only the footers, the status view and
     * the result collector are updated.
     */
    private var autoFillResult = true

    init {
        items.addAll(datas)
    }

    /**
     * Set in onAttachedToRecyclerView. getVisibleRange, isComputingLayout, the scroll in the
     * refresh methods and recyclerContext all throw UninitializedPropertyAccessException before
     * that.
     */
    private lateinit var recyclerView: RecyclerView

    /**
     * Built once, on first use, from getContext2, so it keeps whichever context was available at
     * that moment.
     */
    open val placeholderRequest: RequestBuilder<Drawable> by lazy {
        Glide.with(getContext2()).asDrawable().placeholder(R.color.common_placeholder_color)
    }
    /**
     * Lazy, so the context is fixed by the first call to requireLayoutInflater.
     */
    private val _layoutInflater by lazy { LayoutInflater.from(getContext2()) }
    /**
     * Fallback used by getContext2 when setContext was never called; reading it requires the
     * adapter to be attached.
     */
    private val recyclerContext: Context by lazy { recyclerView.context }
    /**
     * Status view from configureLoadMore. It is shown LOADING when a request starts and each
     * result's state afterwards, and its autoLoadMoreDistanceDp widens the scroll trigger.
     */
    private var statusView: LoadStatusView? = null
    /**
     * Set from value.isFinished() on each result. While true, the filter, the scroll listener and
     * the attach listener block new requests until requestLoad(true), retryLoad or reset clears
     * it.
     */
    private var pendingLoad: Boolean = false

    /**
     * Stays -1 until configureLoadMore sets it; any value of zero or less turns off prefetching at
     * bind time.
     */
    private var preFetchOffset = -1
    /**
     * A replay of 1 hands the latest request to a collector that subscribes after it was emitted.
     * With one extra slot and DROP_OLDEST, tryEmit never fails; older unconsumed requests are
     * discarded instead.
     */
    private val loadChannel: MutableSharedFlow<LoadRequest> by lazy(LazyThreadSafetyMode.NONE) {
        MutableSharedFlow(
            replay = 1,
            extraBufferCapacity = 1,
            onBufferOverflow = BufferOverflow.DROP_OLDEST
        )
    }

    var callback: OnItemClickListener? = null
    var clickListener: ItemActionListener? = null
    /**
     * Receives the item count and a state at loading start, on each result, when the list becomes
     * empty through removal or refresh, and on the first prepend into an empty list.
     */
    private var resultCollect: ((Int, PagingState) -> Unit)? = null
    /**
     * Coroutine running the current launchLoading pipeline. Every path that relaunches the
     * pipeline cancels it first, so one collector consumes loadChannel at a time.
     */
    private var loadJob: Job? = null
    /**
     * Kept so that cancelDebounce can rebuild the pipeline with the same page loader.
     */
    private var loadMoreAction: ((LoadRequest) -> Flow<PagingState>)? = null


    fun requireLayoutInflater(): LayoutInflater = _layoutInflater

    fun getResultCollect() = resultCollect

    /**
     * Looks for the key at index 0 of selectedKeys, searching from the middle down to 0 and then
     * from the middle up to the end. With 10 items it checks 5, 4 … 0, then 6 … 9. Returns null
     * when nothing is selected or no position has that key.
     */
    fun findSelectedItem(): T? {
        if (selectedKeys.isEmpty() || getItemCount() <= 0) {
            return null
        }
        val firstKey = selectedKeys.first()
        val midPosition = getItemCount() / 2
        for (position in midPosition downTo 0) {
            if (keyOf(position) == firstKey) {
                return getItem(position)
            }
        }
        for (position in midPosition + 1 until getItemCount()) {
            if (keyOf(position) == firstKey) {
                return getItem(position)
            }
        }
        return null
    }

    /**
     * Prefers the context given to setContext; otherwise it uses the RecyclerView's context, which
     * needs the adapter to be attached first.
     */
    fun getContext2(): Context = context ?: recyclerContext

    /**
     * Needed when this adapter is placed in a ConcatAdapter other than the one configureLoadMore
     * builds, so that getVisibleRange subtracts the right offset.
     */
    fun setConcatAdapter(concatAdapter: ConcatAdapter?) {
        this.con = concatAdapter
    }

    fun hasSelection(): Boolean {
        return selectedKeys.isNotEmpty()
    }

    /**
     * Throws IndexOutOfBoundsException outside 0 until getItemCount; getItemAt is the variant that
     * returns null instead.
     */
    open fun getItem(position: Int): T = items[position]

    open fun getItemAt(position: Int): T? {
        return if (items.isEmpty()) null else items.getOrNull(position)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: BaseViewHolder<T>, position: Int) {
        // Binding a row within preFetchOffset of the end requests the next page. With 20 items and
        // an offset of 5, positions 16 to 19 trigger it. Repeats while a page is loading are
        // dropped by the pipeline's filter.
        if (preFetchOffset > 0 && position > getItemCount() - preFetchOffset) {
            loadChannel.tryEmit(LoadRequest(reqId = position))
        }
        holder.bindDataWithPayloads(getItem(position), position, null)
    }

    /**
     * Same prefetch check as the two-argument overload; the payloads, possibly empty, are passed
     * on so the holder can rebind partially.
     */
    override fun onBindViewHolder(holder: BaseViewHolder<T>, position: Int, payloads: MutableList<Any>) {
        if (preFetchOffset > 0 && position > getItemCount() - preFetchOffset) {
            loadChannel.tryEmit(LoadRequest(reqId = position))
        }
        holder.bindDataWithPayloads(getItem(position), position, payloads)
    }

    override fun onViewAttachedToWindow(holder: BaseViewHolder<T>) {
        super.onViewAttachedToWindow(holder)
        // Attach and detach map to the holder's resume and pause, so holder work can follow
        // whether the row is on screen.
        holder.onResume()
    }

    override fun onViewDetachedFromWindow(holder: BaseViewHolder<T>) {
        super.onViewDetachedFromWindow(holder)
        holder.onPause()
    }

    override fun onViewRecycled(holder: BaseViewHolder<T>) {
        super.onViewRecycled(holder)
        // Recycling calls the holder's onDetach before the view is reused for other data.
        holder.onDetach()
    }

    /**
     * The default key is the position. Subclasses that want selection to follow items across
     * inserts override it with an item id.
     */
    open fun keyOf(position: Int): String = position.toString()

    fun isSelected(position: Int): Boolean = keyOf(position) in selectedKeys

    /**
     * Switches the single selection to position. Returns false for an empty list or an already
     * selected position. Otherwise it removes the key at index 0, finds its old row by searching
     * down from position and then up, redraws that row and selects position. Selecting row 7 while
     * row 3 is selected redraws 3, then 7.
     */
    fun toggleSingleSelect(position: Int): Boolean {
        if (getItemCount() <= 0 || isSelected(position)) {
            return false
        }
        if (selectedKeys.isEmpty()) {
            selectedKeys += keyOf(position)
            notifyItemChanged(position)
            return true
        }

        val key = selectedKeys.removeAt(0)
        var oldPosition = -1
        for (index in position downTo 0) {
            if (keyOf(index) == key) {
                oldPosition = index
                break
            }
        }
        if (oldPosition == -1) {
            for (index in position + 1 until getItemCount()) {
                if (keyOf(index) == key) {
                    oldPosition = index
                    break
                }
            }
        }
        // A removed key that matches no current position is dropped without redrawing any row.
        if (oldPosition != -1) {
            notifyItemChanged(oldPosition)
        }
        addSelected(position)
        return true
    }

    /**
     * Returns true only when the key was not already present. Passing notifyChanged false lets a
     * caller batch its own refresh.
     */
    fun addSelected(position: Int, notifyChanged: Boolean = true, payload: Any? = null): Boolean {
        if (selectedKeys.add(keyOf(position))) {
            if (notifyChanged) {
                notifyItemChanged(position, payload)
            }
            return true
        }
        return false
    }

    /**
     * Redraws the row only when a key was actually removed, and returns whether one was.
     */
    fun deselect(position: Int): Boolean {
        val removed = selectedKeys.remove(keyOf(position))
        if (removed) {
            notifyItemChanged(position)
        }
        return removed
    }

    /**
     * The payload goes to notifyItemChanged in both branches, so the holder can redraw only the
     * selection state.
     */
    fun toggleSelect(position: Int, payload: Any? = null) {
        if (isSelected(position)) {
            selectedKeys -= keyOf(position)
            notifyItemChanged(position, payload)
        } else {
            addSelected(position, payload = payload)
        }
    }

    /**
     * notifyDataSetChanged runs only when it is asked for and something was selected. Otherwise
     * the keys are cleared silently and rows keep their old look until they are rebound.
     */
    fun clearSelected(notifyChangedRange: Boolean = false) {
        if (notifyChangedRange && selectedKeys.isNotEmpty()) {
            selectedKeys.clear()
            notifyDataSetChanged()
        } else {
            selectedKeys.clear()
        }
    }

    /**
     * The first content for an empty list is reported to resultCollect with the none state and the
     * incoming size, before the insert is made.
     */
    open fun prepend(datas: List<T>) {
        if (getItemCount() <= 0 && datas.isNotEmpty()) {
            resultCollect?.invoke(datas.size, PagingState.noneState())
        }
        items.addAll(0, datas)
        notifyItemRangeInserted(0, datas.size)
        // Position 1 is rebound after the insert; when a single item is prepended, that is the row
        // that was first before.
        if (items.size > 1) {
            notifyItemChanged(1)
        }
    }

    /**
     * Converts the layout manager's visible positions to this adapter's positions by subtracting
     * the counts of adapters ahead of it in con. With a 2-row header adapter and visible rows
     * 0..9, it returns 0..7. Negative ends are clamped to 0. Without a LinearLayoutManager, the
     * whole item range is returned.
     */
    fun getVisibleRange(): IntRange {
        val l = recyclerView.layoutManager
        if (l is LinearLayoutManager) {
            var offset = 0
            con?.adapters?.let { adapters ->
                for (index in 0 until adapters.size) {
                    if (adapters[index] == this) {
                        break
                    }
                    offset += adapters[index].itemCount
                }
            }
            val start = l.findFirstVisibleItemPosition() - offset
            val end = l.findLastVisibleItemPosition() - offset
            return start.coerceAtLeast(0)..end.coerceAtLeast(0)
        }
        return 0..(getItemCount() - 1).coerceAtLeast(0)
    }

    /**
     * Inserts at the old end, so only the new rows are bound.
     */
    open fun appendDatas(datas: List<T>) {
        val lastSize = items.size
        items.addAll(datas)
        notifyItemRangeInserted(lastSize, datas.size)
    }

    /**
     * index must lie within 0..getItemCount, as MutableList.addAll requires.
     */
    open fun insertDatas(index: Int, datas: List<T>) {
        items.addAll(index, datas)
        notifyItemRangeInserted(index, datas.size)
    }

    open fun clearItems() {
        items.clear()
        notifyDataSetChanged()
    }

    /**
     * Used for reset pages; notifyDataSetChanged rebinds every row without item animations.
     */
    open fun replaceAll(datas: List<T>) {
        items.clear()
        items.addAll(datas)
        notifyDataSetChanged()
    }

    /**
     * Diffs a copy of the old list against datas using equals, swaps in the new items, then
     * dispatches inserts, removals and moves. Because identity and contents both use equals, an
     * edited item shows up as a removal plus an insertion rather than a change.
     */
    open fun refreshWithDiff(
        datas: List<T>,
        useEqualsForIdentity: Boolean = false,
        scrollToTopIfEmptyBefore: Boolean = true
    ) {
        val oldList = items.toList()
        val diffResult = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize(): Int = oldList.size

            override fun getNewListSize(): Int = datas.size

            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                if (useEqualsForIdentity) {
                    return areContentsTheSame(oldItemPosition, newItemPosition)
                }
                val oldItem = oldList[oldItemPosition]
                val newItem = datas[newItemPosition]
                return oldItem == newItem
            }

            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                val oldItem = oldList[oldItemPosition] ?: return false
                val newItem = datas[newItemPosition]
                return oldItem == newItem
            }
        })
        // Recorded before refilling, so the scroll back to 0 only happens when the list was empty
        // before this call.
        val wasEmpty = items.isEmpty()
        items.clear()
        items.addAll(datas)
        // Items are replaced before dispatch, so bind calls triggered by the notifications read
        // the new list.
        diffResult.dispatchUpdatesTo(this)
        if (wasEmpty && scrollToTopIfEmptyBefore) {
            recyclerView.scrollToPosition(0)
        }
        // An empty result is reported as the empty state; a non-empty result reports nothing here.
        if (getItemCount() <= 0) {
            resultCollect?.invoke(0, PagingState.emptyState())
        }
    }

    /**
     * Same steps as refreshWithDiff, but with caller-given identity and contents checks.
     * changePayload lets changed rows rebind partially; when it returns null, DiffUtil's default
     * payload is used.
     */
    open fun refresh(
        datas: List<T>,
        areItemsTheSame: (old: T, new: T) -> Boolean,
        areContentsTheSame: (old: T, new: T) -> Boolean,
        changePayload: ((old: T, new: T) -> Any?)? = null,
        scrollToTopIfEmptyBefore: Boolean = false
    ) {
        // The snapshot is needed because items is refilled before dispatchUpdatesTo, and DiffUtil
        // calls getChangePayload on this callback again during dispatch.
        val oldList = items.toList()
        val diffResult = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize(): Int = oldList.size

            override fun getNewListSize(): Int = datas.size

            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
                areItemsTheSame.invoke(oldList[oldItemPosition], datas[newItemPosition])

            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
                areContentsTheSame.invoke(oldList[oldItemPosition], datas[newItemPosition])

            override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
                val oldItem = oldList[oldItemPosition]
                val newItem = datas[newItemPosition]
                val payload = changePayload?.invoke(oldItem, newItem)
                return payload ?: super.getChangePayload(oldItemPosition, newItemPosition)
            }
        })
        val oldEmpty = items.isEmpty()
        items.clear()
        items.addAll(datas)
        diffResult.dispatchUpdatesTo(this)
        if (oldEmpty && scrollToTopIfEmptyBefore) {
            recyclerView.scrollToPosition(0)
        }
        if (getItemCount() <= 0) {
            resultCollect?.invoke(0, PagingState.emptyState())
        }
    }

    /**
     * Drops the key of this position, removes the row, and reports the empty state when the last
     * row is gone.
     */
    open fun removeItem(position: Int) {
        selectedKeys -= keyOf(position)
        items.removeAt(position)
        notifyItemRemoved(position)
        if (getItemCount() <= 0) {
            resultCollect?.invoke(0, PagingState.emptyState())
        }
    }

    /**
     * Returns a copy, so callers can hold it while items keeps changing.
     */
    open fun snapshotItems(): List<T> = items.toList()

    /**
     * Scans every position in order, so the result follows list order rather than selection order,
     * and keys with no matching row are skipped.
     */
    fun getSelectedItems(): List<T?> {
        val result = mutableListOf<T?>()
        for (position in 0 until getItemCount()) {
            if (selectedKeys.contains(keyOf(position))) {
                val d = getItem(position)
                result.add(d)
            }
        }
        return result.toList()
    }

    /**
     * Returns keys only, including keys whose rows no longer exist.
     */
    fun getSelectedList(): List<String> = selectedKeys.toList()

    /**
     * Lets callers avoid making notify calls during a layout pass, which RecyclerView rejects.
     */
    val isComputingLayout: Boolean
        get() = recyclerView.isComputingLayout

    /**
     * Optional override for getContext2. It only affects the lazy placeholderRequest and inflater
     * if it is set before they are first used.
     */
    private var context: Context? = null

    fun setContext(context: Context) {
        this.context = context
    }

    /**
     * 加载更多
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    fun launchLoading(
        lifecycle: Lifecycle,
        loadingAdapter: LoadingAdapter?,
        endAdapter: FooterEndAdapter?,
        loadMoreAction: (LoadRequest) -> Flow<PagingState>,
    ) = lifecycle.coroutineScope.launch {
        // The pipeline this one replaces was cancelled mid-load: its flag, cleared only once that cancellation completes
        // on another thread, would drop this pipeline's first request.
        loading = false
        // distinctUntilChanged drops a request equal to the one just before it, and the filter
        // drops every request while a load runs or paging is finished. For an accepted request,
        // the footers and status are updated on Main. flatMapLatest then switches to the loader's
        // flow and cancels any flow that has not finished yet.
        val flows = loadChannel.distinctUntilChanged()
            .filter { e ->
                if (loading || pendingLoad) {
                    return@filter false
                }
                return@filter true
            }.onEach {
                // Set before the loader starts, so bind, scroll and attach triggers in the
                // meantime are dropped by the filter.
                loading = true
                beforeLoadMore?.invoke(getItemCount())
                // The loading footer shows if empty lists may show it or at least one row exists;
                // the end footer is hidden while it does.
                val show = showLoadingFooterIfEmpty || getItemCount() > 0
                loadingAdapter?.setLoading(show)
                endAdapter?.setVisible(!show)
                // resultCollect sees the loading state together with the count from before the
                // page.
                resultCollect?.invoke(getItemCount(), PagingState.loadingState())
                statusView?.showState(LoadState.LOADING)
            }
            .flowOn(Dispatchers.Main)
            .flatMapLatest {
                // Every state from a reset request carries reset, so each of its pages replaces
                // the list instead of extending it.
                val result =
                    loadMoreAction(it).map { originResult ->
                        val r = originResult.copy(reset = it.needReset || originResult.reset)
                        r
                    }.onCompletion { cause -> if (cause == null) loading = false }.catch { e1 ->
                        AppLogger.error("Load", "catch $it", e1)
                        // A failing loader becomes an ERROR state with no items, which keeps the
                        // collector alive. The collector then clears loading, because ERROR is not
                        // LOADING.
                        emit(PagingState(null, LoadState.ERROR, reset = it.needReset))
                    }
                result
            }.flowOn(Dispatchers.Default)
        // Each state updates loading, the loading footer, pendingLoad, the list, the end footer,
        // resultCollect and the status view, in that order, so collectors see the list already
        // updated.
        flows.collect { value ->
            loading = value.loadState == LoadState.LOADING
            loadingAdapter?.setLoading((showLoadingFooterIfEmpty || getItemCount() > 0) && value.loadState == LoadState.LOADING)
            // Once this is true, only requestLoad(true), retryLoad or reset lets requests through
            // again.
            pendingLoad = value.isFinished()
            if (autoFillResult) {
                value.items?.let {
                    if (value.reset) {
                        // Unchecked cast: the state's items are taken to be of this adapter's T.
                        replaceAll(it as List<T>)
                    } else {
                        appendDatas(it as List<T>)
                    }
                }
            }
            // The end footer shows only when rows are present and either paging has finished or
            // the state is NONE.
            endAdapter?.setVisible(getItemCount() > 0 && (pendingLoad || value.loadState == LoadState.NONE))
            resultCollect?.invoke(getItemCount(), value)
            statusView?.showState(value.loadState)
            // A REQUEST_NEXT state on a still-empty list asks for another page at once, and keeps
            // doing so until rows arrive or another state comes.
            if (getItemCount() <= 0 && value.loadState == LoadState.REQUEST_NEXT) {
                requestLoad()
            }
        }
    }

    fun getConcatAdapter() = con

    /**
     * Without reset, the request passes only if no load is running and paging has not finished.
     * With reset, the finished flag is cleared and the pipeline is cancelled and relaunched, so an
     * in-flight load cannot block the new request.
     */
    fun requestLoad(needReset: Boolean = false) {
        if (needReset) {
            pendingLoad = false
        }
        if (needReset) {
            loadJob?.cancel()
            cancelDebounce()
        }
        loadChannel.tryEmit(LoadRequest(needReset = needReset, reqId = System.currentTimeMillis().toInt()))
    }

    /**
     * Acts like requestLoad(true): clears the finished flag, relaunches the pipeline and emits a
     * reset request.
     */
    fun retryLoad() {
        pendingLoad = false
        loadJob?.cancel()
        cancelDebounce()
        loadChannel.tryEmit(LoadRequest(needReset = true, reqId = System.currentTimeMillis().toInt()))
    }

    /**
     * Clears the list and relaunches the pipeline. A first page is requested only with needReset;
     * otherwise loading waits for a later trigger, such as the attach listener.
     */
    fun reset(needReset: Boolean = false) {
        pendingLoad = false
        loadJob?.cancel()
        clearItems()
        cancelDebounce()
        if (needReset) {
            loadChannel.tryEmit(LoadRequest(needReset = needReset, reqId = System.currentTimeMillis().toInt()))
        }
    }

    /**
     * Returns the ConcatAdapter to set on the RecyclerView in place of this adapter. The loading
     * footer is skipped when a status view is given, because that view shows the states instead.
     */
    fun configureLoadMore(
        lifecycle: Lifecycle,
        preFetchOffset: Int = 5,
        startRequestRightNow: Boolean = true,
        showLoadingFooterIfEmpty: Boolean = true,
        autoFillResult: Boolean = true,
        needFooterEnd: Boolean = true,
        needLoadingUI: Boolean = true,
        loadStatusView: LoadStatusView? = null,
        loadingLayout: Int = R.layout.item_loading_with_text,
        beforeLoadMore: (Int.() -> Unit)? = null,
        resultCollect: ((Int, PagingState) -> Unit)? = null,
        stateViewWidth: Int? = null,
        loadMoreAction: (LoadRequest) -> Flow<PagingState>,
    ): ConcatAdapter {
        this.lifecycle = lifecycle
        this.statusView = loadStatusView
        this.showLoadingFooterIfEmpty = showLoadingFooterIfEmpty
        this.autoFillResult = autoFillResult
        this.preFetchOffset = preFetchOffset
        this.loadMoreAction = loadMoreAction
        this.resultCollect = resultCollect
        this.beforeLoadMore = beforeLoadMore

        val loadingAdapter =
            if (needLoadingUI && loadStatusView == null) LoadingAdapter(loadingLayout) else null
        // The end footer starts hidden; a result decides when it appears.
        val endAdapter = if (needFooterEnd) FooterEndAdapter().apply { setVisible(false) } else null

        // A second call cancels the earlier pipeline before starting another on the same
        // loadChannel.
        loadJob?.cancel()
        val newJob = launchLoading(lifecycle, loadingAdapter, endAdapter, loadMoreAction)
        loadJob = newJob
        if (startRequestRightNow) {
            // Emitted after launch; the replay slot still delivers it if the collector subscribes
            // later.
            loadChannel.tryEmit(LoadRequest(reqId = 0))
        }
        // The order is items, loading footer, end footer, status view, so all three appear below
        // the rows.
        val concatAdapter = ConcatAdapter(this)
        loadingAdapter?.let {
            concatAdapter.addAdapter(it)
        }
        endAdapter?.let {
            concatAdapter.addAdapter(it)
        }
        if (loadStatusView != null) {
            // A retry from the status view is a plain requestLoad, so it passes only while paging
            // is not marked finished.
            loadStatusView.onErrorRetryClick = {
                requestLoad()
            }
            val statusViewAdapter = CustomViewAdapter(width = stateViewWidth, content = { loadStatusView })
            loadStatusView.attachedAdapter = statusViewAdapter
            concatAdapter.addAdapter(statusViewAdapter)
        }
        // Stored so that getVisibleRange and cancelDebounce can find the sibling adapters.
        this.con = concatAdapter
        return concatAdapter
    }

    /**
     * [configureLoadMore] under the names list screens use: footers on or off ([showLoadingFooter],
     * [showNoMore]), the footer layout ([loadingLayoutId]), a status view in place of the footer,
     * a collector of each page result ([stateLayout], [loadMoreEntity], [stateCallback]) and the
     * page load ([loadMoreLoad], [createFlow], or the trailing [loadMore]).
     */
    fun withLoadMore(
        lifecycle: Lifecycle,
        showLoadingFooter: Boolean = true,
        showLoading: Boolean = true,
        showNoMore: Boolean = true,
        showNoMoreFooter: Boolean = true,
        showEndFooter: Boolean = true,
        showError: Boolean = true,
        showEmpty: Boolean = true,
        showLoadingView: Boolean = true,
        showEmptyView: Boolean = true,
        showErrorView: Boolean = true,
        showNoMoreView: Boolean = true,
        enableEmpty: Boolean = true,
        enableError: Boolean = true,
        startRequestRightNow: Boolean = true,
        autoFillResult: Boolean = true,
        loadingLayoutId: Int = R.layout.item_loading_with_text,
        loadStatusView: LoadStatusView? = null,
        loadItemView: LoadStatusView? = null,
        loadMoreView: LoadStatusView? = null,
        stateLayout: ((Int, PagingState) -> Unit)? = null,
        loadMoreEntity: ((Int, PagingState) -> Unit)? = null,
        stateCallback: ((Int, PagingState) -> Unit)? = null,
        loadMoreLoad: (() -> Flow<PagingState>)? = null,
        createFlow: (() -> Flow<PagingState>)? = null,
        loadMore: ((LoadRequest) -> Flow<PagingState>)? = null,
        loadMoreCallback: (() -> Flow<PagingState>)? = null,
        loadingListener: ((Int, PagingState) -> Unit)? = null,
        loadMoreAction: ((Int) -> Any?)? = null,
    ): ConcatAdapter {
        // The first non-null collector wins, in this order.
        val collect = stateLayout ?: loadMoreEntity ?: stateCallback ?: loadingListener
        val action: (LoadRequest) -> Flow<PagingState> = loadMore
            ?: loadMoreLoad?.let { load -> { _: LoadRequest -> load() } }
            ?: createFlow?.let { load -> { _: LoadRequest -> load() } }
            ?: loadMoreCallback?.let { load -> { _: LoadRequest -> load() } }
            // A caller that fills the list itself is only told the item count to load from; a
            // trailing action that gives the page's flow has it collected.
            ?: loadMoreAction?.let { more -> { _: LoadRequest -> flow<PagingState> { (more(getItemCount()) as? Flow<*>)?.collect { emit(it as PagingState) } ?: emit(PagingState.loadedState()) }.flowOn(Dispatchers.Main) } }
            ?: throw IllegalArgumentException("withLoadMore needs a page load")
        // The end footer is added only when all four no-more flags are true, and the loading
        // footer only when all three loading flags are true.
        return configureLoadMore(
            lifecycle = lifecycle,
            startRequestRightNow = startRequestRightNow,
            autoFillResult = autoFillResult,
            needFooterEnd = showNoMore && showNoMoreFooter && showEndFooter && showNoMoreView,
            needLoadingUI = showLoadingFooter && showLoading && showLoadingView,
            loadStatusView = loadStatusView ?: loadItemView ?: loadMoreView,
            loadingLayout = loadingLayoutId,
            resultCollect = collect,
            loadMoreAction = action,
        )
    }

    // Restarts the load pipeline once a lifecycle and a load action have been configured.
    private fun cancelDebounce() {
        // Does nothing before configureLoadMore, or once the lifecycle has dropped below CREATED.
        val lifecycle = lifecycle ?: return
        val loadMoreAction = loadMoreAction ?: return
        if (!lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)) {
            return
        }
        // The footers are found again in con, so the new pipeline drives the same footer
        // instances.
        val loadingAdapter = con?.adapters?.firstOrNull { it is LoadingAdapter } as? LoadingAdapter
        val endAdapter = con?.adapters?.firstOrNull { it is FooterEndAdapter } as? FooterEndAdapter
        // Clears the replayed request so the new pipeline does not rerun the last one; callers
        // emit their own request afterwards if they need one.
        loadChannel.resetReplayCache()
        loadJob = launchLoading(lifecycle, loadingAdapter, endAdapter, loadMoreAction)
    }

    /**
     * Also adds scroll and attach listeners, which are removed when the view tree's lifecycle
     * owner is destroyed rather than on detach.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
        val scrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Idle and unable to scroll further down means the last row is on screen. A page
                // is requested unless noMore is set; a status view's autoLoadMoreDistanceDp asks
                // for it that far before the end already.
                val distance = (statusView?.autoLoadMoreDistanceDp ?: 0).dpToPx(recyclerView.context)
                // Pixels left below the viewport: range minus offset minus extent. With a range of
                // 3000, an offset of 2200 and an extent of 600, 200 remain, so a distance of 200
                // px or more triggers a request.
                val remaining = recyclerView.computeVerticalScrollRange() - recyclerView.computeVerticalScrollOffset() -
                    recyclerView.computeVerticalScrollExtent()
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !pendingLoad && getItemCount() > 0 &&
                    (!recyclerView.canScrollVertically(1) || distance > 0 && remaining <= distance)
                ) {
                    // The reqId is the last index, which is the row that was reached.
                    loadChannel.tryEmit(LoadRequest(reqId = getItemCount() - 1))
                }
            }
        }
        val attachListener = object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                // An empty list whose RecyclerView is attached to a window asks for a page, unless
                // paging has finished; its reqId is -1.
                if (!pendingLoad && getItemCount() <= 0) {
                    loadChannel.tryEmit(LoadRequest(reqId = getItemCount() - 1))
                }
            }

            override fun onViewDetachedFromWindow(v: View) {
            }
        }
        recyclerView.addOnScrollListener(scrollListener)
        recyclerView.addOnAttachStateChangeListener(attachListener)
        // Removal is tied to the owner's destroy event, not to onDetachedFromRecyclerView.
        recyclerView.findViewTreeLifecycleOwner()?.lifecycle?.doOnDestroy {
            recyclerView.removeOnScrollListener(scrollListener)
            recyclerView.removeOnAttachStateChangeListener(attachListener)
        }
    }
}
