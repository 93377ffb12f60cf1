// Stands in for the app's own backend (main API, CMS, pay, push, uploads, user/pay websockets): a small in-memory
// server on 127.0.0.1 for tests and local runs, on okhttp3 mockwebserver.
package stubserver

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import java.net.InetAddress
import java.net.URLDecoder
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

val gson: Gson = GsonBuilder().disableHtmlEscaping().create()

/** An API error: answered as HTTP 200 with `error.code` set (or [http] when not 200). */
class ApiFail(val code: String, override val message: String = code, val http: Int = 200, val data: Any? = null, val details: Any? = null) : RuntimeException(message)

/** A handler's answer that is not a JSON envelope (status, raw body, websocket upgrade). */
class Raw(val response: MockResponse)

class Call(val server: StubServer, val req: RecordedRequest, val path: String, val params: Map<String, String>) {
    val method: String get() = req.method ?: "GET"
    val store: Store get() = server.store
    val query: Map<String, String> = req.requestUrl?.let { u -> u.queryParameterNames.associateWith { u.queryParameter(it) ?: "" } } ?: emptyMap()
    val bodyBytes: ByteArray by lazy { req.body.clone().readByteArray() }
    val bodyText: String by lazy { String(bodyBytes, Charsets.UTF_8) }
    val json: JsonObject by lazy {
        runCatching { JsonParser.parseString(bodyText).takeIf { it.isJsonObject }?.asJsonObject }.getOrNull() ?: JsonObject()
    }
    val jsonElement: JsonElement? by lazy { runCatching { JsonParser.parseString(bodyText) }.getOrNull() }

    fun p(name: String): String = URLDecoder.decode(params[name] ?: "", "UTF-8")
    fun q(name: String): String? = query[name]
    fun str(name: String): String? = json.get(name)?.takeIf { !it.isJsonNull }?.let { if (it.isJsonPrimitive) it.asString else it.toString() }
    fun int(name: String): Int? = runCatching { json.get(name)?.asInt }.getOrNull()
    fun bool(name: String): Boolean? = runCatching { json.get(name)?.asBoolean }.getOrNull()
    fun list(name: String): List<String> = json.get(name)?.takeIf { it.isJsonArray }?.asJsonArray?.map { if (it.isJsonPrimitive) it.asString else it.toString() } ?: emptyList()
    inline fun <reified T> body(): T = gson.fromJson(bodyText, T::class.java)

    /** The signed-in user; null when no Authorization header came. A stale or unknown token answers HTTP 401. */
    val viewer: User? by lazy {
        val auth = req.getHeader("Authorization") ?: return@lazy null
        val token = auth.removePrefix("Bearer ").trim()
        if (token.isEmpty()) return@lazy null
        val s = store.sessions[token] ?: throw ApiFail("E40100", "unauthorized", 401)
        if (s.accessExpireAt < System.currentTimeMillis()) throw ApiFail("E40101", "token expired", 401)
        store.users[s.userId] ?: throw ApiFail("E40100", "unauthorized", 401)
    }

    /** The signed-in user, or HTTP 401. */
    val me: User get() = viewer ?: throw ApiFail("E40100", "unauthorized", 401)

    fun limit(def: Int = 10): Int = q("limit")?.toIntOrNull()?.coerceIn(1, 100) ?: def
}

typealias Handler = (Call) -> Any?

class Router {
    private class Route(val method: String, val parts: List<String>, val handler: Handler)
    private val routes = mutableListOf<Route>()

    fun on(method: String, pattern: String, handler: Handler) {
        routes += Route(method, pattern.substringBefore('?').split('/').filter { it.isNotEmpty() }, handler)
    }
    fun get(p: String, h: Handler) = on("GET", p, h)
    fun post(p: String, h: Handler) = on("POST", p, h)
    fun put(p: String, h: Handler) = on("PUT", p, h)
    fun delete(p: String, h: Handler) = on("DELETE", p, h)

    fun has(method: String, pattern: String): Boolean {
        val parts = pattern.substringBefore('?').split('/').filter { it.isNotEmpty() }
        return routes.any { it.method == method && it.parts.size == parts.size && it.parts.indices.all { i -> it.parts[i] == parts[i] || (it.parts[i].startsWith("{") && parts[i].startsWith("{")) } }
    }

    /** Literal segments win over `{param}` ones, so `/posts/latest` beats `/posts/{id}`. */
    fun find(method: String, path: String): Pair<Handler, Map<String, String>>? {
        val segs = path.split('/').filter { it.isNotEmpty() }
        var best: Pair<Handler, Map<String, String>>? = null
        var bestScore = -1
        for (r in routes) {
            if (r.method != method || r.parts.size != segs.size) continue
            val params = HashMap<String, String>()
            var score = 0
            var ok = true
            for (i in segs.indices) {
                val part = r.parts[i]
                if (part.startsWith("{") && part.endsWith("}")) params[part.substring(1, part.length - 1)] = segs[i]
                else if (part == segs[i]) score++ else { ok = false; break }
            }
            if (ok && score > bestScore) { best = r.handler to params; bestScore = score }
        }
        return best
    }
}

/** Also a JUnit rule: a test that holds it as `@get:Rule` has it shut down after each test. */
class StubServer(val store: Store = Store()) : org.junit.rules.ExternalResource() {
    val router = Router()
    private val web = MockWebServer()
    val ws = UserSockets(this)
    val baseUrl: String get() = "http://127.0.0.1:${web.port}"
    val wsBaseUrl: String get() = "ws://127.0.0.1:${web.port}"

    init {
        authRoutes(this)
        cmsRoutes(this)
        uploadRoutes(this)
        billingRoutes(this)
        userRoutes(this)
        communityRoutes(this)
        catalogRoutes(this)
        chatRoutes(this)
        irlRoutes(this)
        newRoutes(this)
        outsideRoutes(this)
        translateRoutes(this)
        web.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = handle(request)
        }
    }

    /** Starts on 127.0.0.1 ([port] 0 = any free port) and returns the base URL. */
    fun start(port: Int = 0): String {
        web.start(InetAddress.getByName("127.0.0.1"), port)
        staticBase = baseUrl
        return baseUrl
    }

    /** Stops the server; a socket that a client still holds open only makes MockWebServer give up waiting for it. */
    fun shutdown() = try { web.shutdown() } catch (e: java.io.IOException) { }

    override fun after() { shutdown() }

    /** The last one-time code sent to [email] (for tests; the server also prints it). */
    fun lastEmailCode(email: String): String? = store.emailCodes[email.trim().lowercase()]?.code

    private fun handle(request: RecordedRequest): MockResponse {
        web.takeRequest(0, TimeUnit.MILLISECONDS) // mockwebserver queues every request; drop one per request so a long run keeps no bodies
        val path = request.requestUrl?.encodedPath ?: request.path?.substringBefore('?') ?: "/"
        val method = request.method ?: "GET"
        val found = router.find(method, path) ?: return envelope(404, fail("E40400", "no route $method $path"))
        val call = Call(this, request, path, found.second)
        return try {
            val out = synchronized(store) { found.first(call) }
            when (out) {
                is Raw -> out.response
                null -> envelope(200, mapOf("error" to ErrorBody(), "message" to null))
                else -> envelope(200, out)
            }
        } catch (e: ApiFail) {
            envelope(e.http, mapOf("data" to e.data, "error" to ErrorBody(e.code, e.message, e.details)))
        } catch (e: Exception) {
            System.err.println("stubserver: $method $path failed: $e")
            envelope(400, fail("E40000", e.toString()))
        }
    }

    private fun envelope(status: Int, body: Any): MockResponse =
        MockResponse().setResponseCode(status).setHeader("Content-Type", "application/json; charset=utf-8").setBody(gson.toJson(body))
}

data class ErrorBody(val code: String = "", val message: String? = "", val details: Any? = null)
data class CursorBody(val limit: Int, val nextCursor: String)

fun fail(code: String, message: String) = mapOf("data" to null, "error" to ErrorBody(code, message))

/** `Result<T>` */
fun ok(data: Any?): Map<String, Any?> = mapOf("data" to data, "error" to ErrorBody())

/** `NoDataResult` */
fun done(): Map<String, Any?> = mapOf("error" to ErrorBody(), "message" to null)

/** One page of [all] after the `nextCursor` offset; `nextCursor` "" on the last page. */
class Page(val items: List<Any?>, val cursor: CursorBody, val total: Int)

fun <T> Call.page(all: List<T>, def: Int = 10, map: (T) -> Any?): Page {
    val from = q("nextCursor")?.toIntOrNull()?.coerceAtLeast(0) ?: 0
    val n = limit(def)
    val slice = all.drop(from).take(n)
    val next = if (from + n < all.size) (from + n).toString() else ""
    return Page(slice.map(map), CursorBody(n, next), all.size)
}

/** `ResultCursor<List<T>>` */
fun <T> Call.cursor(all: List<T>, def: Int = 10, map: (T) -> Any?): Map<String, Any?> {
    val pg = page(all, def, map)
    return ok(mapOf("total" to pg.total, "cursor" to pg.cursor, "results" to pg.items))
}

/** `Result<{cursor, results, total, …extra}>` (the app's own paged data beans). */
fun <T> Call.paged(all: List<T>, def: Int = 10, extra: Map<String, Any?> = emptyMap(), map: (T) -> Any?): Map<String, Any?> {
    val pg = page(all, def, map)
    return ok(mapOf("total" to pg.total, "count" to pg.total, "cursor" to pg.cursor, "results" to pg.items,
        "hasMore" to pg.cursor.nextCursor.isNotEmpty()) + extra)
}

/** Bare `{data, error}` of the *Result search beans: same as [paged]. */
fun <T> Call.bare(all: List<T>, def: Int = 10, map: (T) -> Any?) = paged(all, def, emptyMap(), map)

/** Starts the server on 127.0.0.1 (port: first argument, else 8080) and prints its base URL. */
fun main(args: Array<String>) {
    val port = args.firstOrNull()?.toIntOrNull() ?: 8080
    val server = StubServer()
    println(server.start(port))
    System.out.flush()
    CountDownLatch(1).await()
}
