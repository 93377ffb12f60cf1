package pdb.app.base.ui

import unnamed.LoadState2

/** A page load that failed; the items shown so far stay. */
fun PagingState2.Companion.errorState(): PagingState2 = PagingState2(loadState = LoadState2.ERROR)


fun PagingState2.Companion.failed(): PagingState2 = PagingState2(loadState = LoadState2.ERROR)

/** A failed load; with [shouldClear] the list is reset instead of keeping stale items. */
fun PagingState2.Companion.failure(shouldClear: Boolean = false): PagingState2 =
    PagingState2(loadState = LoadState2.ERROR, reset = shouldClear)

/** The first page came back with nothing in it. */
fun PagingState2.Companion.emptyState(): PagingState2 = PagingState2(loadState = LoadState2.EMPTY)

/** Nothing loaded yet. */
fun PagingState2.Companion.initialState(): PagingState2 = PagingState2(loadState = LoadState2.NONE)

fun PagingState2.Companion.idle(): PagingState2 = PagingState2(loadState = LoadState2.NONE)

/** The whole list restored from the cache, replacing what is shown. */
fun PagingState2.Companion.fromCache(items: List<Any?>): PagingState2 =
    PagingState2(items = items, loadState = LoadState2.SUCCESS, reset = true)
