package unnamed

/** Asks the shown profile to load again when [refresh] is set. */
fun markProfileRefresh(refresh: Boolean) {
    if (refresh) EventBus.post(ProfileRefreshEvent())
}
