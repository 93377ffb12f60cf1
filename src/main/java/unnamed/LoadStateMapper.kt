package unnamed

/**
 * The state a list's state view shows while the list has no items: a finished load with nothing
 * in it is EMPTY, a failure ERROR, a running load LOADING; anything else shows nothing.
 */
object LoadStateMapper {
    fun toDisplayState(state: LoadState): LoadState = when (state) {
        LoadState.SUCCESS, LoadState.NO_MORE, LoadState.EMPTY -> LoadState.EMPTY
        LoadState.ERROR -> LoadState.ERROR
        LoadState.LOADING -> LoadState.LOADING
        else -> LoadState.NONE
    }
}

/**
 * See [LoadStateMapper.toDisplayState].
 */
fun LoadState.toEmptyListState(): LoadState = LoadStateMapper.toDisplayState(this)
