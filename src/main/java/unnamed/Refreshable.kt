package unnamed

/**
 * A page that can reload its content on request.
 */
interface Refreshable {
    fun onRefresh()
}
