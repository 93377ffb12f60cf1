package unnamed

/**
 * The state a loaded list shows: EMPTY when there is nothing, else whenNotEmpty.
 */
fun List<*>?.loadStateOf(whenNotEmpty: LoadState = LoadState.SUCCESS): LoadState =
    if (isNullOrEmpty()) LoadState.EMPTY else whenNotEmpty

@JvmName("loadStateOfList")
fun loadStateOf(list: List<*>?, whenNotEmpty: LoadState = LoadState.SUCCESS): LoadState = list.loadStateOf(whenNotEmpty)
