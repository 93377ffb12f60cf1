package unnamed

/** [status] of a list load, EMPTY when the list ended up with nothing in it. */
fun listLoadState(items: List<*>, status: LoadStatus): LoadStatus =
    if (items.isEmpty() && (status == LoadStatus.SUCCESS || status == LoadStatus.NO_MORE)) LoadStatus.EMPTY else status
