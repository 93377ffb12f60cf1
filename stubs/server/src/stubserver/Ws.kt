// User websocket and pay-notification websocket of the stand-in backend (see Server.kt).
package stubserver

import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.MockResponse

/** Wire names of the user websocket actions (`WSMessage.action`), the keys of the app's `WsAction`. */
object WsActions {
    const val COINS_UPDATE = "coinsUpdate"
    const val FORTUNE_READY = "fortuneReady"
    const val FORTUNE_QUESTION_TOKENS = "fortuneQuestionTokens"
}

class UserSockets(private val server: StubServer) {
    private val open = hashMapOf<String, MutableSet<WebSocket>>()

    /** Sends a `WSMessage` with [action] to every open user socket of [userId]. */
    fun push(userId: String, action: String, data: Map<String, Any?>) {
        val now = System.currentTimeMillis()
        val msg = gson.toJson(mapOf("id" to server.store.newId("m"), "action" to action, "app" to "pdb", "deviceID" to "", "handleToken" to "",
            "notBefore" to now, "notAfter" to now + 60_000, "userID" to userId, "data" to data))
        synchronized(open) { open[userId]?.toList() }?.forEach { it.send(msg) }
    }

    fun coins(u: User) = push(u.id, WsActions.COINS_UPDATE, mapOf("coins" to u.coins))

    fun connected(userId: String): Int = synchronized(open) { open[userId]?.size ?: 0 }

    internal fun listener(userId: String) = object : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) { synchronized(open) { open.getOrPut(userId) { linkedSetOf() } += webSocket } }
        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) { drop(webSocket); webSocket.close(1000, null) }
        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) = drop(webSocket)
        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) = drop(webSocket)
        private fun drop(ws: WebSocket) { synchronized(open) { open[userId]?.remove(ws) } }
    }
}

/** `WebSocketApi.getWsToken` answer: a one-use token for the user socket. */
fun Call.wsToken(): Map<String, Any?> {
    val u = me
    val t = store.token()
    store.wsTokens[t] = u.id
    return ok(mapOf("server" to "${server.wsBaseUrl}/ws/user", "token" to t))
}

fun wsRoutes(s: StubServer) = with(s.router) {
    get("/ws/user") { c ->
        val token = c.req.getHeader("Authorization")?.trim().orEmpty()
        val uid = c.store.wsTokens.remove(token) ?: throw ApiFail("E40100", "bad socket token", 401)
        Raw(MockResponse().withWebSocketUpgrade(s.ws.listener(uid)))
    }
    // Pay notifications: the client sends StartSubMessage after a purchase; the server answers BillingSubServerMessage.
    get("/api/v1/apps/pdb/notification/ws") { c ->
        val u = c.me
        Raw(MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
            override fun onMessage(webSocket: WebSocket, text: String) {
                val m = runCatching { gson.fromJson(text, Map::class.java) }.getOrNull() ?: return
                val receipt = (m["purchaseReceipt"] ?: m["subscriptionID"])?.toString().orEmpty()
                val product = m["productID"]?.toString() ?: PREMIUM_PRODUCT
                val type = synchronized(s.store) { s.store.startSubscription(u, receipt, product) } ?: return
                webSocket.send(gson.toJson(mapOf("notificationType" to type, "productID" to product, "purchaseToken" to receipt,
                    "userID" to u.id, "version" to "1")))
            }
            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) { webSocket.close(1000, null) }
        }))
    }
}
