package unnamed

object LoadStateHelper {
    /** [state] of a list load, EMPTY when the list ended up with nothing in it. */
    fun of(items: List<*>, state: LoadState2): LoadState2 =
        if (items.isEmpty() && (state == LoadState2.SUCCESS || state == LoadState2.NO_MORE)) LoadState2.EMPTY else state
}
