package unnamed

/**
 * A tab host whose current page can be refreshed from outside (for example after posting).
 */
interface RefreshableTab {
    fun refreshCurrentPager()
}
