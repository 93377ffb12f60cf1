package unnamed

/**
 * A search in the follow lists: the typed [text] and the list searched (0 following, 1 followers,
 * 2 AI friends).
 */
data class SearchQuery(private val text: String, private val type: Int) {
    fun text(): String = text

    fun kind(): Int = type
}
