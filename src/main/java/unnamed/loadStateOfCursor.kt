package unnamed

import pdb.app.network.ResultCursor

/**
 * The state after a page of a cursor-paged list: once the server says there is no more, EMPTY when
 * nothing was ever loaded (all holds every page so far) or NO_MORE; otherwise SUCCESS.
 */
fun ResultCursor<*>.loadStateOf(all: List<*>): LoadState = when {
    !data.cursor.isNoMore -> LoadState.SUCCESS
    all.isEmpty() -> LoadState.EMPTY
    else -> LoadState.NO_MORE
}

@JvmName("loadStateOfCursor")
fun loadStateOf(result: ResultCursor<*>, all: List<*>): LoadState = result.loadStateOf(all)

fun ResultCursor<*>.toLoadState(all: List<*>): LoadState = loadStateOf(all)
