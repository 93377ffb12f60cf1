package unnamed

/** A page of results: how many it holds and whether it was the last one. */
interface Paginated {
    fun count(): Int

    fun isNoMore(): Boolean
}
