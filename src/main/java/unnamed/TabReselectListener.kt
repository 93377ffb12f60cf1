package unnamed

/**
 * A tab page that reacts to its tab being tapped again while shown (usually by going to the top).
 */
interface TabReselectListener {
    fun onTabReselected() {}
}
