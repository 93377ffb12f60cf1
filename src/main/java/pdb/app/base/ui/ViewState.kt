package pdb.app.base.ui

import unnamed.LoadState

/*
 * Page states on PagingState's companion. (ViewStateKt.java is the decompiled form of this file.)
 */

fun PagingState.Companion.loadingState(): PagingState = PagingState(null, LoadState.LOADING)

fun PagingState.Companion.loadingPage(): PagingState = loadingState()

fun PagingState.Companion.successState(data: List<Any?>): PagingState = PagingState(data, LoadState.SUCCESS)

fun PagingState.Companion.loadedState(): PagingState = PagingState(null, LoadState.SUCCESS)

/**
 * list may be null, and mergeInto then turns this state into EMPTY when nothing was collected.
 */
fun PagingState.Companion.noMoreState(list: List<Any?>? = null): PagingState = PagingState(list, LoadState.NO_MORE)

fun PagingState.Companion.noMore(): PagingState = noMoreState()

fun PagingState.Companion.noneState(): PagingState = PagingState(null, LoadState.NONE)

/**
 * Clears what was collected before: a reset page with no items.
 */
fun PagingState.Companion.resetState(): PagingState = PagingState(null, LoadState.RESET, reset = true)

/**
 * A successful result yields NONE with no items, not SUCCESS.
 */
fun PagingState.Companion.stateForResult(success: Boolean): PagingState =
    PagingState(null, if (success) LoadState.NONE else LoadState.ERROR)

/**
 * A failed load shows no error while cached items are shown (hasCache).
 */
fun PagingState.Companion.loadFailed(hasCache: Boolean): PagingState = stateForResult(hasCache)

/**
 * Mutates receiverList in place and returns the load state the caller should show.
 */
@Suppress("UNCHECKED_CAST")
fun <T> PagingState.mergeInto(receiverList: MutableList<T>): LoadState {
    // A reset state drops everything collected so far before its items are appended.
    if (reset) {
        receiverList.clear()
    }
    items?.let { receiverList.addAll(it as List<T>) }
    // Once there is no more to load and nothing was ever collected, the page is reported as
    // EMPTY; for example, a reset NO_MORE state with no items clears the list and returns EMPTY.
    if (receiverList.isEmpty() && loadState == LoadState.NO_MORE) {
        return LoadState.EMPTY
    }
    return loadState
}
