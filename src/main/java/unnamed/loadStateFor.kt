package unnamed

/** [loaded] for a list with items, [LoadState.EMPTY] for an empty one. */
fun <T> List<T>.loadStateFor(loaded: LoadState): LoadState = if (isEmpty()) LoadState.EMPTY else loaded
