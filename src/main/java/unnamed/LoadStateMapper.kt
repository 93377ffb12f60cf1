package unnamed

/**
 * The state a list's state view shows while the list has no items: a finished load with nothing
 * in it is EMPTY, a failure ERROR, a running load LOADING; anything else shows nothing.
 */
object LoadStateMapper {
    fun toDisplayState(state: LoadState2): LoadState2 = when (state) {
        LoadState2.SUCCESS, LoadState2.NO_MORE, LoadState2.EMPTY -> LoadState2.EMPTY
        LoadState2.ERROR -> LoadState2.ERROR
        LoadState2.LOADING -> LoadState2.LOADING
        else -> LoadState2.NONE
    }
}

/**
 * See [LoadStateMapper.toDisplayState].
 */
fun LoadState2.toEmptyListState(): LoadState2 = LoadStateMapper.toDisplayState(this)
