package unnamed

/** A list page under a host's tab whose sort/filter bar the host shows or hides and whose list it scrolls back to the top. */
interface FilterHost {
    fun setFilterVisible(visible: Boolean)

    fun scrollListToTop()
}
