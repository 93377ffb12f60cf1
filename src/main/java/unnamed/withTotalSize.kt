package unnamed

/**
 * The load state a list ends in: EMPTY when state says the load finished (SUCCESS, NO_MORE, or
 * RESET for a fresh result set) but the list holds nothing, otherwise state itself.
 */
fun Collection<*>.withTotalSize(state: LoadState2): LoadState2 =
    if (isEmpty() && (state == LoadState2.SUCCESS || state == LoadState2.NO_MORE || state == LoadState2.RESET)) LoadState2.EMPTY else state
