package unnamed

/**
 * The state a loaded list shows: EMPTY when there is nothing, else SUCCESS.
 */
fun List<*>?.toLoadState(): LoadState = loadStateOf()
