package unnamed

/**
 * A page of a tabbed host that hears when its tab is selected or selected again.
 */
interface FragmentCallbacks {
    fun onTabSelected() {}

    fun onTabReselected() {}
}
