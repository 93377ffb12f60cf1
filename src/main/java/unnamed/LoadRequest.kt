package unnamed

/** One ask for the next page of a BaseAdapter; [needReset] starts the list again from the first page. */
data class LoadRequest(
    val needReset: Boolean = false,
    val reqId: Int = 0,
)
