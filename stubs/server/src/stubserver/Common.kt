// Routes of the "common" area: Giphy search and trending, which the app takes from its own backend.
package stubserver

private class Gif(val id: String, val title: String, val tags: List<String>, val width: Int, val height: Int, val trending: Int)

private val gifs = listOf(
    Gif("g1", "Happy dance", listOf("happy", "dance", "party"), 480, 270, 9), Gif("g2", "Thumbs up", listOf("ok", "yes", "like"), 400, 400, 8),
    Gif("g3", "Facepalm", listOf("facepalm", "sigh"), 480, 360, 7), Gif("g4", "Cat typing", listOf("cat", "typing", "work"), 320, 240, 6),
    Gif("g5", "Mind blown", listOf("wow", "mind", "blown"), 480, 270, 5), Gif("g6", "Dancing cat", listOf("cat", "dance"), 360, 360, 4),
    Gif("g7", "Sleepy introvert", listOf("sleep", "introvert", "tired"), 480, 320, 3), Gif("g8", "High five", listOf("yes", "friends"), 400, 300, 2),
)

private fun gifImage(g: Gif, kind: String, scale: Int) = mapOf("url" to "$staticBase/static/gif_${g.id}_$kind.png",
    "width" to g.width / scale, "height" to g.height / scale, "size" to g.width * g.height / scale / scale, "mp4" to null, "webp" to null)

private fun gifView(g: Gif) = mapOf("selectedRenditions" to mapOf("scrollPreview" to gifImage(g, "scroll", 4),
    "sendPreview" to gifImage(g, "preview", 2), "sendOrigin" to gifImage(g, "origin", 1)))

fun commonRoutes(s: StubServer) = with(s.router) {
    get("/api/v2/giphy/search") { c ->
        val q = c.q("query")?.trim().orEmpty()
        c.cursor(gifs.filter { g -> matches(g.title, q) || g.tags.any { matches(it, q) } }, 6) { gifView(it) }
    }
    get("/api/v2/giphy/trending") { c -> c.cursor(gifs.sortedByDescending { it.trending }, 20) { gifView(it) } }
}
