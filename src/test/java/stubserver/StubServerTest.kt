package stubserver

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

class StubServerTest {
    @get:Rule
    val server = StubServer()
    private val base = server.start()
    private val http = OkHttpClient()
    private val token = server.store.issueSession("u1").access

    private fun call(method: String, path: String, body: String? = null, auth: String? = token): Pair<Int, JsonObject> {
        val b = Request.Builder().url(if (path.startsWith("http")) path else base + path)
            .method(method, (body ?: if (method == "GET") null else "").let { it?.toRequestBody("application/json".toMediaType()) })
        auth?.let { b.header("Authorization", "Bearer $it") }
        http.newCall(b.build()).execute().use { r -> return r.code to JsonParser.parseString(r.body!!.string()).asJsonObject }
    }

    private fun code(o: JsonObject) = o.getAsJsonObject("error").get("code").asString

    @Test fun postsUploadsRefreshAndSocket() {
        assertEquals("", code(call("GET", "/api/v1/public/wordings/static?lang=en-us", auth = null).second))

        val created = call("POST", "/api/v2/community/boards/b1/posts", """{"title":"Hello","content":"first"}""").second
        val id = created.getAsJsonObject("data").getAsJsonObject("post").get("id").asString
        val read = call("GET", "/api/v2/community/boards/b1/posts/$id").second
        assertEquals("Hello", read.getAsJsonObject("data").getAsJsonObject("post").get("title").asString)
        call("POST", "/api/v2/community/boards/b1/posts/$id/votes", """{"voteType":1}""")
        assertEquals(1, call("GET", "/api/v2/community/boards/b1/posts/$id").second.getAsJsonObject("data").getAsJsonObject("post").get("likeCount").asInt)

        val sign = call("POST", "/api/v2/chats/images", """{"bizType":0,"contentType":"image/png"}""").second.getAsJsonObject("data")
        val s3 = sign.getAsJsonObject("s3Endpoint")
        val form = MultipartBody.Builder().setType(MultipartBody.FORM)
        s3.getAsJsonObject("formData").entrySet().forEach { form.addFormDataPart(it.key, it.value.asString) }
        form.addFormDataPart("file", "a.png", byteArrayOf(1, 2, 3, 0, 5).toRequestBody("image/png".toMediaType()))
        assertEquals(204, http.newCall(Request.Builder().url(s3.get("url").asString).post(form.build()).build()).execute().code)
        val commit = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("metadata", sign.getAsJsonObject("imageEndpoint").getAsJsonObject("formData").toString()).build()
        val done = http.newCall(Request.Builder().url(sign.getAsJsonObject("imageEndpoint").get("url").asString).post(commit).build()).execute().body!!.string()
        val url = JsonParser.parseString(done).asJsonObject.getAsJsonObject("data").getAsJsonObject("imageExtend").getAsJsonObject("origin").get("url").asString
        assertEquals(listOf<Byte>(1, 2, 3, 0, 5), http.newCall(Request.Builder().url(url).build()).execute().body!!.bytes().toList())

        val refresh = server.store.sessions[token]!!.refresh
        val (st, fresh) = call("POST", "/api/v2/token/refresh", auth = refresh)
        assertEquals(200, st)
        assertEquals(401, call("POST", "/api/v2/token/refresh", auth = refresh).first)
        val newToken = fresh.getAsJsonObject("data").get("accessToken").asString
        assertEquals(401, call("GET", "/api/v2/coins/check_in").first)

        server.store.sendEmailCode("new@example.test")
        assertEquals("E40305", runCatching { server.store.checkEmailCode("new@example.test", "000000x") }.exceptionOrNull().let { (it as ApiFail).code })
        assertEquals("new", server.store.checkEmailCode("new@example.test", server.lastEmailCode("new@example.test") ?: "").username)

        val frames = LinkedBlockingQueue<String>()
        server.store.wsTokens["wst"] = "u1"
        http.newWebSocket(Request.Builder().url(server.wsBaseUrl + "/ws/user").header("Authorization", "wst").build(), object : WebSocketListener() {
            override fun onMessage(webSocket: WebSocket, text: String) { frames += text }
            override fun onOpen(webSocket: WebSocket, response: Response) { frames += "open" }
        })
        assertEquals("open", frames.poll(5, TimeUnit.SECONDS))
        // the server side registers the socket on its own thread, just after the client sees it open
        repeat(50) { if (server.ws.connected("u1") == 0) Thread.sleep(100) }
        assertEquals("", code(call("POST", "/api/v2/coins/check_in", auth = newToken).second))
        assertTrue(frames.poll(5, TimeUnit.SECONDS)!!.contains(WsActions.COINS_UPDATE))
        assertEquals(CHECK_IN_COINS, server.store.users["u1"]!!.coins)
        assertEquals("E40900", code(call("POST", "/api/v2/coins/check_in", auth = newToken).second))
    }
}
