package unnamed

object NumberParsing {
    /**
     * The decimal integer text is, or null when it is not one.
     */
    @JvmStatic
    fun toIntOrNull(text: String): Int? = text.toIntOrNull()
}
