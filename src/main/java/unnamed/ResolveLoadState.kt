package unnamed

import pdb.app.network.Result
import pdb.app.network.ResultData
import pdb.app.network.bean.Cursor

/**
 * The state after a page: EMPTY when the list has nothing, else [state].
 */
fun List<*>.resolveLoadState(state: LoadState): LoadState = if (isEmpty()) LoadState.EMPTY else state

/**
 * As [resolveLoadState], for [LoadState].
 */
fun List<*>.loadStateOrEmpty(state: LoadState): LoadState = if (isEmpty()) LoadState.EMPTY else state

/**
 * The state after this page response, given all [items] loaded so far: EMPTY when there are none,
 * NO_MORE when the response's cursor ended the list, else SUCCESS.
 */
fun Result<*>.cursorLoadState(items: List<*>): LoadState = when {
    items.isEmpty() -> LoadState.EMPTY
    data.pageCursor()?.isNoMore == true -> LoadState.NO_MORE
    else -> LoadState.SUCCESS
}

/**
 * Same as [cursorLoadState].
 */
fun Result<*>.toLoadStatus(items: List<*>): LoadState = cursorLoadState(items)

/**
 * The cursor of a page body: [ResultData.cursor], or the `cursor` property other page beans have.
 */
internal fun Any?.pageCursor(): Cursor? = when (this) {
    null -> null
    is ResultData<*> -> cursor
    else -> runCatching { javaClass.getMethod("getCursor").invoke(this) as? Cursor }.getOrNull()
}
