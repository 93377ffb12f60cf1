package unnamed

/**
 * A page of a pager that hears when it is scrolled away.
 */
interface PageCallback {
    fun onPageHidden() {}
}
