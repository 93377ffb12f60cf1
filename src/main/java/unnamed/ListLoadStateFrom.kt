package unnamed

/** The load state a loaded list shows: EMPTY when it holds nothing, else SUCCESS. */
fun List<*>.from(): LoadState2 = if (isEmpty()) LoadState2.EMPTY else LoadState2.SUCCESS
