package unnamed

/**
 * The load state a list ends in: EMPTY when state says the load finished (SUCCESS, NO_MORE, or
 * RESET for a fresh result set) but the list holds nothing, otherwise state itself.
 */
fun Collection<*>.withTotalSize(state: LoadState): LoadState =
    if (isEmpty() && (state == LoadState.SUCCESS || state == LoadState.NO_MORE || state == LoadState.RESET)) LoadState.EMPTY else state
