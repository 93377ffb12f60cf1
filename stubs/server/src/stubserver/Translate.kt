// Stands in for the web translation page the translator sheet reads (routed to api_domain like the other outside hosts):
// /m lists the target targetLanguages, or, with q, shows q put into the target language by a small word list.
package stubserver

import okhttp3.mockwebserver.MockResponse

private val targetLanguages = linkedMapOf(
    "en" to "English", "es" to "Spanish", "fr" to "French", "de" to "German", "pt" to "Portuguese", "ja" to "Japanese", "zh-CN" to "Chinese (Simplified)",
)

private val wordLists: Map<String, Map<String, String>> = mapOf(
    "es" to mapOf("hello" to "hola", "friend" to "amigo", "good" to "bueno", "morning" to "mañana", "thanks" to "gracias", "the" to "el", "cat" to "gato", "is" to "es"),
    "fr" to mapOf("hello" to "bonjour", "friend" to "ami", "good" to "bon", "morning" to "matin", "thanks" to "merci", "the" to "le", "cat" to "chat", "is" to "est"),
    "de" to mapOf("hello" to "hallo", "friend" to "Freund", "good" to "gut", "morning" to "Morgen", "thanks" to "danke", "the" to "die", "cat" to "Katze", "is" to "ist"),
    "pt" to mapOf("hello" to "olá", "friend" to "amigo", "good" to "bom", "morning" to "manhã", "thanks" to "obrigado", "the" to "o", "cat" to "gato", "is" to "é"),
)

fun esc(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")

/** Each word found in the target language's list is replaced; the others stay as they are. */
private fun translate(text: String, tl: String): String {
    val dict = wordLists[tl] ?: return text
    return Regex("[\\p{L}']+").replace(text) { m ->
        val w = dict[m.value.lowercase()] ?: return@replace m.value
        if (m.value.first().isUpperCase()) w.replaceFirstChar { it.uppercase() } else w
    }
}

fun translateRoutes(s: StubServer) = with(s.router) {
    get("/m") { c ->
        val tl = c.q("tl").orEmpty()
        val hl = c.q("hl") ?: tl
        val text = c.q("q")
        val body = StringBuilder("<html><body>")
        if (text == null) {
            targetLanguages.forEach { (code, name) -> body.append("<div class=\"language-item\"><a href=\"./m?sl=auto&amp;tl=$code&amp;hl=$hl\">${esc(name)}</a></div>") }
        } else {
            if (tl !in targetLanguages) throw ApiFail("E40000", "tl", 400)
            body.append("<div class=\"sl-and-tl\"><a href=\"./m?sl=auto&amp;tl=$tl&amp;mui=sl&amp;hl=$hl\">Detect language</a>")
                .append("<a href=\"./m?sl=auto&amp;tl=$tl&amp;mui=tl&amp;hl=$hl\">${esc(targetLanguages.getValue(tl))}</a></div>")
                .append("<div class=\"result-container\">${esc(translate(text, tl))}</div>")
        }
        Raw(MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody(body.append("</body></html>").toString()))
    }
}
