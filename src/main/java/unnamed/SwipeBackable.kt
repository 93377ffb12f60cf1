package unnamed

/**
 * An activity that the user can close by swiping from the left edge.
 */
interface SwipeBackable {
    val swipeBackEnabled: Boolean
        get() = true
}
