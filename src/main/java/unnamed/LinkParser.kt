package unnamed

/**
 * Finds the web links (http, https, www.) and app links (pdb://) in a text.
 */
object LinkParser {

    class Match(val url: String, val start: Int, val end: Int)

    private val LINK = Regex("""(?:https?://|www\.|pdb://)[^\s<>"'\u3000-\u303F\uFF00-\uFFEF]+""", RegexOption.IGNORE_CASE)
    private const val TRAILING = ".,;:!?)]}'\""

    fun parse(text: CharSequence): List<Match> =
        LINK.findAll(text).mapNotNull { result ->
            val value = result.value.trimEnd { it in TRAILING }
            if (value.isEmpty()) return@mapNotNull null
            val url = if (value.startsWith("www.", ignoreCase = true)) "https://$value" else value
            Match(url, result.range.first, result.range.first + value.length)
        }.toList()
}
