package unnamed

/**
 * A page of the home screen's bottom tabs that hears when its tab gains or loses selection.
 */
interface HomeTabChild {
    fun onTabSelected() {}

    fun onTabUnselected() {}
}
