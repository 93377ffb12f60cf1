package unnamed

object LoadStates {
    /** [state] for a list that has [items]; a finished load with none is EMPTY. */
    fun resolve(items: List<*>, state: LoadState): LoadState =
        if (items.isEmpty() && (state == LoadState.SUCCESS || state == LoadState.RESET || state == LoadState.NO_MORE)) LoadState.EMPTY else state
}
