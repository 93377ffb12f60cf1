package unnamed

/** The load state a loaded list shows: EMPTY when it holds nothing, else SUCCESS. */
fun List<*>.from(): LoadState = if (isEmpty()) LoadState.EMPTY else LoadState.SUCCESS
