package unnamed

/**
 * Resolves list sort ids to the sort keys the server takes.
 */
object StringResolver {
    fun resolve(id: Int): String = sortKeyOf(id)
}
