package unnamed

/** A page of results that knows whether it was the last one. */
interface PagedResult {
    val isNoMore: Boolean
}
