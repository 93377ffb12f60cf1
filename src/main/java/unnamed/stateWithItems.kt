package unnamed

/** [state] for a list with items; EMPTY when the list has none. */
fun List<*>.stateWithItems(state: LoadState): LoadState = if (isEmpty()) LoadState.EMPTY else state
