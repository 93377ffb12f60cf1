package unnamed

/**
 * String helpers called from the app's Java code. The *Default forms take Kotlin's default-argument
 * mask: a set bit means that argument was left out and its default applies.
 */
object StringHelpers {
    @JvmStatic
    fun trim(text: String): CharSequence = text.trim()

    @JvmStatic
    fun containsDefault(text: CharSequence, other: CharSequence, ignoreCase: Boolean, mask: Int, marker: Any?): Boolean =
        text.contains(other, ignoreCase = if (mask and 2 != 0) false else ignoreCase)

    @JvmStatic
    fun splitDefault(
        text: CharSequence,
        delimiters: Array<String>,
        ignoreCase: Boolean,
        limit: Int,
        mask: Int,
        marker: Any?,
    ): List<String> = text.split(
        *delimiters,
        ignoreCase = if (mask and 2 != 0) false else ignoreCase,
        limit = if (mask and 4 != 0) 0 else limit,
    )
}
