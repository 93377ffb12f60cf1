package pdb.app.base.ui

import unnamed.LoadState

/** A page load that failed; the items shown so far stay. */
fun PagingState.Companion.errorState(): PagingState = PagingState(loadState = LoadState.ERROR)


fun PagingState.Companion.failed(): PagingState = PagingState(loadState = LoadState.ERROR)

/** A failed load; with [shouldClear] the list is reset instead of keeping stale items. */
fun PagingState.Companion.failure(shouldClear: Boolean = false): PagingState =
    PagingState(loadState = LoadState.ERROR, reset = shouldClear)

/** The first page came back with nothing in it. */
fun PagingState.Companion.emptyState(): PagingState = PagingState(loadState = LoadState.EMPTY)

/** Nothing loaded yet. */
fun PagingState.Companion.initialState(): PagingState = PagingState(loadState = LoadState.NONE)

fun PagingState.Companion.idle(): PagingState = PagingState(loadState = LoadState.NONE)

/** The whole list restored from the cache, replacing what is shown. */
fun PagingState.Companion.fromCache(items: List<Any?>): PagingState =
    PagingState(items = items, loadState = LoadState.SUCCESS, reset = true)
