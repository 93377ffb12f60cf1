package unnamed

object LoadStateHelper {
    /** [state] of a list load, EMPTY when the list ended up with nothing in it. */
    fun of(items: List<*>, state: LoadState): LoadState =
        if (items.isEmpty() && (state == LoadState.SUCCESS || state == LoadState.NO_MORE)) LoadState.EMPTY else state
}
