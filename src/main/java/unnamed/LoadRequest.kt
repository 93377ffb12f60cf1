package unnamed

/**
 * A request to a BaseAdapter's load pipeline for the next page; with [needReset] the list is
 * loaded again from the first page. [reqId] tells apart requests that are otherwise equal.
 */
data class LoadRequest(
    val needReset: Boolean = false,
    val reqId: Int = 0
)
