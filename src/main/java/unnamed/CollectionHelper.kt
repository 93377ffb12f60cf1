package unnamed

/** Splits a subcategory group string ("A, B") into its parts. */
object CollectionHelper {
    fun toIterable(group: String): List<String> = group.split(",").map { it.trim() }
}
