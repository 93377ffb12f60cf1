package unnamed

/** [status] of a list load, EMPTY when the list ended up with nothing in it. */
fun listLoadState(items: List<*>, status: LoadState): LoadState =
    if (items.isEmpty() && (status == LoadState.SUCCESS || status == LoadState.NO_MORE)) LoadState.EMPTY else status
