// Stands in for the outside services the app's client also routes to api_domain (X-Forwarded-Host keeps the named host):
// the music catalogue (search/track, infos, editorial charts) and reverse geocoding (two flavours on /reverse).
package stubserver

import okhttp3.mockwebserver.MockResponse
import okio.Buffer
import kotlin.math.cos
import kotlin.math.sqrt

private class City(val city: String, val state: String, val country: String, val code: String, val lat: Double, val lng: Double)

private val cities = listOf(
    City("Lisbon", "Lisboa", "Portugal", "pt", 38.72, -9.14), City("Oslo", "Oslo", "Norway", "no", 59.91, 10.75),
    City("Austin", "Texas", "United States", "us", 30.27, -97.74), City("New York", "New York", "United States", "us", 40.71, -74.01),
    City("London", "England", "United Kingdom", "gb", 51.51, -0.13), City("Tokyo", "Tokyo", "Japan", "jp", 35.68, 139.69),
    City("São Paulo", "São Paulo", "Brazil", "br", -23.55, -46.63), City("Berlin", "Berlin", "Germany", "de", 52.52, 13.40),
)

private fun nearest(lat: Double, lng: Double): City = cities.minBy { c ->
    val dx = (c.lng - lng) * cos(Math.toRadians((c.lat + lat) / 2))
    val dy = c.lat - lat
    sqrt(dx * dx + dy * dy)
}

private class Track(val id: Long, val title: String, val artist: String, val album: String, val duration: Int, val rank: Int)

private val tracks = listOf(
    Track(3001, "Lanterns at Low Tide", "The Quiet Harbors", "Night Ferry", 214, 880000), Track(3002, "Paper Orbit", "Mila Strand", "Small Planets", 187, 760000),
    Track(3003, "Sixteen Doors", "Type Theory", "Cognitive", 241, 910000), Track(3004, "Salt Road", "Fenwick & Calder", "The Long Walk", 199, 540000),
    Track(3005, "Morning Introvert", "Mila Strand", "Small Planets", 176, 620000), Track(3006, "Harbor Lights", "The Quiet Harbors", "Night Ferry", 232, 700000),
)

/** A second of silence as WAV, for track previews. */
private val silence: ByteArray by lazy {
    /**
     * Every track's preview is this same second of silence, not a clip of the track as a music
     * catalogue would serve.
     */
    val rate = 8000
    val data = ByteArray(rate)
    val b = Buffer().writeUtf8("RIFF").writeIntLe(36 + data.size).writeUtf8("WAVE").writeUtf8("fmt ").writeIntLe(16).writeShortLe(1).writeShortLe(1)
        .writeIntLe(rate).writeIntLe(rate).writeShortLe(1).writeShortLe(8).writeUtf8("data").writeIntLe(data.size).write(data.map { 128.toByte() }.toByteArray())
    b.readByteArray()
}

private fun trackView(base: String, t: Track, pos: Int) = mapOf("id" to t.id.toString(), "title" to t.title, "title_short" to t.title, "title_version" to "",
    "link" to "$base/music/track/${t.id}", "duration" to t.duration, "rank" to t.rank, "position" to pos, "explicit_lyrics" to false,
    "explicit_content_lyrics" to 0, "explicit_content_cover" to 0, "preview" to "$base/music/preview/${t.id}.wav", "md5_image" to t.album.hashCode().toString(16),
    "type" to "track", "artist" to mapOf("id" to t.artist.hashCode(), "name" to t.artist, "picture" to "$base/static/artist_${t.artist.hashCode()}.png", "type" to "artist"),
    "album" to mapOf("id" to t.album.hashCode(), "title" to t.album, "cover" to "$base/static/album_${t.album.hashCode()}.png",
        "cover_small" to "$base/static/album_${t.album.hashCode()}.png", "cover_medium" to "$base/static/album_${t.album.hashCode()}.png", "type" to "album"))

fun outsideRoutes(s: StubServer) = with(s.router) {
    get("/search/track") { c ->
        val q = c.q("q").orEmpty()
        val found = tracks.filter { matches(it.title, q) || matches(it.artist, q) || matches(it.album, q) }.sortedByDescending { it.rank }
        val from = c.q("index")?.toIntOrNull() ?: 0
        val n = c.q("limit")?.toIntOrNull() ?: 25
        val page = found.drop(from).take(n)
        Raw(MockResponse().setHeader("Content-Type", "application/json").setBody(gson.toJson(mapOf("data" to page.mapIndexed { i, t -> trackView(s.baseUrl, t, from + i + 1) },
            "total" to found.size, "next" to (if (from + n < found.size) "${s.baseUrl}/search/track?q=$q&index=${from + n}&limit=$n" else null)))))
    }
    get("/infos") { Raw(MockResponse().setHeader("Content-Type", "application/json").setBody(gson.toJson(mapOf("country_iso" to "US", "country" to "United States",
        "open" to true, "pop" to "", "upload_token" to "", "offers" to emptyList<Any>())))) }
    get("/editorial/{id}/charts") { c ->
        c.p("id").toIntOrNull() ?: throw ApiFail("E40400", "no editorial ${c.p("id")}", 404)
        val list = tracks.sortedByDescending { it.rank }.mapIndexed { i, t -> trackView(s.baseUrl, t, i + 1) }
        Raw(MockResponse().setHeader("Content-Type", "application/json").setBody(gson.toJson(mapOf("tracks" to mapOf("data" to list, "total" to list.size),
            "albums" to mapOf("data" to emptyList<Any>(), "total" to 0), "artists" to mapOf("data" to emptyList<Any>(), "total" to 0)))))
    }
    get("/music/preview/{id}") { Raw(MockResponse().setHeader("Content-Type", "audio/wav").setBody(Buffer().write(silence))) }
    get("/reverse") { c ->
        val lat = c.q("lat")?.toDoubleOrNull() ?: throw ApiFail("E40000", "lat", 400)
        val lng = c.q("lon")?.toDoubleOrNull() ?: throw ApiFail("E40000", "lon", 400)
        // Any coordinates resolve to whichever of the eight listed cities is nearest, however far
        // off, and town and road are always null; a reverse geocoding service would name the place
        // actually at the point.
        val city = nearest(lat, lng)
        val address = mapOf("city" to city.city, "town" to null, "road" to null, "county" to city.state, "state" to city.state, "region" to city.state,
            "country" to city.country, "country_code" to city.code)
        val body = if (c.q("format") == "geojson") mapOf("type" to "FeatureCollection", "licence" to "stand-in data",
            "features" to listOf(mapOf("type" to "Feature", "bbox" to listOf(lng - 0.1, lat - 0.1, lng + 0.1, lat + 0.1), "properties" to mapOf("address" to address))))
        else mapOf("address" to address, "lat" to lat.toString(), "lon" to lng.toString())
        Raw(MockResponse().setHeader("Content-Type", "application/json").setBody(gson.toJson(body)))
    }
}
