package unnamed

/**
 * The state of a list after a load: EMPTY when it has no items, else [state].
 */
fun stateFor(items: List<*>, state: LoadState): LoadState = items.resolveLoadState(state)
