/*
 * Keeps one OkHttp WebSocket open and reopens it after it closes or fails, with a growing delay
 * between attempts. connect builds the request, moves the lifecycle to STARTED and opens the
 * socket on the IO dispatcher. The listener records the open socket, marks it connected, resets
 * the retry count and flushes queued messages. Close, closing and failure callbacks from the
 * current socket start reconnect, which opens a new socket and re-sends the last delivered
 * payload. A token change rebuilds the request's headers and forces a reconnect, and outgoing data
 * is serialized off the main thread, then either sent or queued.
 */
package pdb.app.network

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import java.util.LinkedList
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString
import unnamed.ApiProvider
import unnamed.JsonParser
import unnamed.Logger
import unnamed.defaultCoroutineContext
import unnamed.logError

/**
 * As a LifecycleOwner the client sits at CREATED until connect moves it to STARTED, so the token
 * observer registered in init only receives values after connect.
 */
internal class WebSocketClient : LifecycleOwner {
    private var request: Request? = null
    private val lifecycleRegistry = LifecycleRegistry(this).also {
        it.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
    }
    override val lifecycle: Lifecycle
        get() = lifecycleRegistry

    private val tag = "WS"
    /**
     * The SupervisorJob keeps one failing coroutine from cancelling the others, and launches
     * default to the main thread, where pendingMessages is read and changed.
     */
    val hostScope: CoroutineScope = object : CoroutineScope {
        override val coroutineContext: CoroutineContext =
            CoroutineName("WebSocket") + SupervisorJob() + Dispatchers.Main.immediate + defaultCoroutineContext()
    }

    /**
     * Written from OkHttp callback threads and read by coroutines, so it is atomic.
     */
    private val connected = AtomicBoolean(false)
    private val listener = object : WebSocketListener() {
        override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
            super.onMessage(webSocket, bytes)
            Logger.debug(tag) { "WS onMessage $bytes" }
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            super.onMessage(webSocket, text)
            Logger.debug(tag) { "WS onMessage $text" }
            messageListener?.invoke(text)
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            super.onClosed(webSocket, code, reason)
            Logger.info(tag) { "WS onClose $code $reason" }
            // Locks the same monitor as the @Synchronized reconnect and the socket assignments, so
            // the identity check and reconnect see a consistent socket.
            synchronized(this@WebSocketClient) {
                // Callbacks from a socket that has been replaced are ignored.
                if (webSocket !== socket) return
                connected.set(false)
                // Cancelling first makes isActive false, so reconnect starts a fresh attempt
                // instead of returning early.
                reconnectJob?.cancel()
                reconnect()
            }
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            super.onClosing(webSocket, code, reason)
            Logger.info(tag) { "WS onClosing $code  $reason" }
            synchronized(this@WebSocketClient) {
                if (webSocket !== socket) return
                connected.set(false)
                reconnectJob?.cancel()
                reconnect()
            }
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            super.onFailure(webSocket, t, response)
            Logger.debug(tag) {
                "WS onFailure $t  ${
                    runCatching { response?.body?.string() }.getOrNull()
                }"
            }
            Logger.error(tag, t)
            synchronized(this@WebSocketClient) {
                if (webSocket !== socket) return
                connected.set(false)
                reconnectJob?.cancel()
                reconnect()
            }
        }

        override fun onOpen(webSocket: WebSocket, response: Response) {
            super.onOpen(webSocket, response)
            socket = webSocket
            connected.set(true)
            // Reset on the main dispatcher, so the next reconnect waits 10 seconds again instead
            // of a longer backoff.
            hostScope.launch {
                reconnectCount = 0
            }
            Logger.info(tag) { "WS onOpen ${runCatching { response.body?.string() }.getOrNull()}" }

            openListener?.invoke(this@WebSocketClient)
            // Sends whatever sendOrEnqueue queued while the socket was down.
            drainQueue()
        }
    }

    /**
     * Called only for text frames; binary frames are just logged.
     */
    var messageListener: ((String) -> Unit)? = null
    var openListener: ((WebSocketClient) -> Unit)? = null
        private set

    private var socket: WebSocket? = null

    private var reconnectCount = 0

    private var reconnectJob: Job? = null

    fun connect(requestBuilder: (Request.Builder) -> Request) {
        // A closed client ignores further connect calls.
        if (isClosed) return
        val newRequest = requestBuilder.invoke(Request.Builder())
        request = newRequest
        // The socket host is one of the app's own hosts: the shared client routes it like the others.
        ApiProvider.domains.add("${newRequest.url.scheme}://${newRequest.url.host}")
        // Makes the token observer in init active from now on.
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START)
        hostScope.launch(Dispatchers.IO) {
            synchronized(this@WebSocketClient) { socket = client.newWebSocket(newRequest, listener) }
        }
    }

    private var isClosed = false
    private var authJob: Job? = null

    init {
        val authData = ApiProvider.tokenLiveData
        authData.observe(this) { auth: String? ->
            val first = request ?: return@observe
            if (auth != null && auth.isNotEmpty()) {
                // Only a request that already has an Authorization header is refreshed, and
                // nothing happens when the header already contains the new token.
                val header = first.headers["Authorization"] ?: return@observe
                if (header.contains(auth)) return@observe
                val device = ApiProvider.deviceInfoMap
                request = first.newBuilder()
                    .header("X-Device", device)
                    .header("Authorization", "Bearer ${ApiProvider.token}")
                    .build()
                // If an earlier token job is still running, only the request is replaced; that
                // job's reconnect reads request after its delay, so it uses the newest headers.
                authJob?.apply { if (this.isActive) return@observe }
                reconnectJob?.cancel()
                authJob = hostScope.launch {
                    socket?.cancel()
                    // The short pause comes before reconnect starts a new socket.
                    delay(100L)
                    reconnect()
                }
            }
        }
    }

    private var lastData: Any? = null
    /**
     * The payload is kept so that reconnect can send it again on the new socket.
     */
    fun deliver(data: Any) {
        lastData = data
        sendOrEnqueue(data)
    }

    private val pendingMessages = LinkedList<String>()
    /**
     * Sends one queued message every 100 ms and stops as soon as the connection drops, leaving the
     * rest queued for the next onOpen.
     */
    fun drainQueue() {
        hostScope.launch {
            while (connected.get() && pendingMessages.isNotEmpty()) {
                val s = pendingMessages.removeFirst()
                Logger.debug { "popupQueue[${pendingMessages.size}]:$s" }
                socket?.send(s)
                delay(100L)
            }
        }
    }

    fun sendOrEnqueue(data: Any) {
        hostScope.launch {
            // Serialization runs on the Default dispatcher; the connected check and queueing then
            // resume on the main dispatcher.
            val s = withContext(Dispatchers.Default) {
                JsonParser.instance().toJson(data)
            }
            if (!connected.get()) {
                pendingMessages.addLast(s)
                Logger.debug(tag) { "enqueue: $s" }
                return@launch
            }
            Logger.debug(tag) { "send: $s" }
            socket?.send(s)
        }
    }

    @Synchronized
    private fun reconnect() {
        if (isClosed) return
        // Only one reconnect attempt runs at a time.
        if (reconnectJob?.isActive == true) {
            return
        }
        val currentSocket = socket
        // Clearing socket makes later callbacks from the old socket fail the identity check, so
        // they do not start another reconnect.
        socket = null
        val currentRequest = request ?: return
        reconnectJob = hostScope.launch(Dispatchers.IO) {
            try {
                currentSocket?.cancel()
                currentSocket?.close(1000, "try reconnect")
            } catch (t: Throwable) {
                logError(t, tag)
            }
            reconnectCount++
            Logger.info(tag, "reconnect socket $reconnectCount times")
            if (reconnectCount > 0) {
                // Wait longer after each attempt, capped at five minutes.
                val delayTime = (reconnectCount * 10000L).coerceAtMost(300000L)
                delay(delayTime)
            }
            synchronized(this@WebSocketClient) { socket = client.newWebSocket(currentRequest, listener) }

            lastData?.also { last ->
                val lastJson = JsonParser.instance().toJson(last)
                withContext(Dispatchers.Main) {
                    // Skips the resend when the same JSON is already the last queued message, so
                    // it is not sent twice after the queue drains.
                    if (pendingMessages.lastOrNull() != lastJson) {
                        deliver(last)
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Resolved from ApiProvider on first use and shared by every instance.
         */
        private val httpClientLazy = lazy { ApiProvider.okHttpClient }
        val client: OkHttpClient
            get() = httpClientLazy.value
    }
}
