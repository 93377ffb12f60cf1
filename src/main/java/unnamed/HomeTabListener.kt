package unnamed

/** A home tab page that reacts when its tab is shown or tapped again. */
interface HomeTabListener {
    fun onPageShown() {}

    fun scrollToTop() {}

    fun onTabSelected() {}
}
