package unnamed

/** [state] for a list with items; EMPTY when the list has none. */
fun List<*>.stateWithItems(state: LoadState2): LoadState2 = if (isEmpty()) LoadState2.EMPTY else state
