/*
 * Keeps one OkHttp WebSocket connection alive and reports what arrives on it. connect() calls
 * reconnect(), which fetches a server address and token on the IO dispatcher and then opens a
 * socket. When that socket opens, the listener marks the client connected, resets the retry count,
 * fires openCallback and drains queued messages. Close, closing and failure callbacks from the
 * current socket clear the connected flag and call reconnect() again. The socket, connectJob and
 * destroyed fields are changed under the client's monitor, and destroy() cancels everything.
 */
package pdb.app.network.ws

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import java.util.LinkedList
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString
import unnamed.ApiProvider
import unnamed.Logger
import unnamed.WebSocketApi
import unnamed.clientExceptionHandler
import unnamed.isErrorState
import unnamed.jsonParser
import unnamed.logError

class WebSocketClient : LifecycleOwner {
    /**
     * Set only by destroy(). Both connect() and reconnect() check it, so no new connection job
     * starts after teardown.
     */
    private var destroyed = false

    override val lifecycle: Lifecycle
        get() = lifecycleRegistry

    private val lifecycleRegistry: LifecycleRegistry = LifecycleRegistry(this)

    /**
     * This works only because lifecycleRegistry is declared above this block and is therefore
     * already initialized.
     */
    init {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
    }

    private val tag = "PDBWS"
    private val connected = AtomicBoolean(false)
    private val messageQueue = LinkedList<String>()

    /**
     * Runs on the scope's main dispatcher and sends the oldest message first, 100 ms apart. It
     * stops as soon as the queue is empty or the connected flag is cleared by a close or failure
     * callback.
     */
    fun startMessageQueueDrain() {
        scope.launch {
            while (connected.get() && messageQueue.isNotEmpty()) {
                val message = messageQueue.removeFirst()
                Logger.debug { "popupQueue[${messageQueue.size}]:$message" }
                socket?.send(message)
                delay(100)
            }
        }
    }

    private val socketListener: WebSocketListener = object : WebSocketListener() {

        // Binary frames are only logged and are never passed to messageCallback.
        override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
            super.onMessage(webSocket, bytes)
            Logger.debug(tag) { "WS onMessage $bytes" }
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            super.onMessage(webSocket, text)
            Logger.debug(tag) { "WS onMessage $text" }
            // JSON parsing happens on Dispatchers.Default. The parsed id is stored in messageId
            // before messageCallback runs back on the main dispatcher.
            scope.launch {
                val message = withContext(Dispatchers.Default) {
                    jsonParser().fromJson(text, WSMessage::class.java).apply { this@WebSocketClient.messageId = id }
                }
                messageCallback?.invoke(text, message)
            }
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            super.onClosed(webSocket, code, reason)
            Logger.info(tag) { "WS onClose $code $reason" }
            synchronized(this@WebSocketClient) {
                // Callbacks from a socket that has been replaced are ignored.
                if (webSocket !== socket) return
                // Clearing the flag stops any running drain loop. connectJob is cancelled first
                // because reconnect() returns early while a job is still active.
                connected.set(false)
                connectJob?.cancel()
                reconnect()
            }
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            super.onClosing(webSocket, code, reason)
            Logger.info(tag) { "WS onClosing $code  $reason" }
            // A socket can report both closing and closed. The second callback finds socket
            // already set to null by reconnect(), so it returns here.
            synchronized(this@WebSocketClient) {
                if (webSocket !== socket) return
                connected.set(false)
                connectJob?.cancel()
                reconnect()
            }
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            super.onFailure(webSocket, t, response)
            Logger.debug(tag) {
                // The response body is read inside the log lambda, and any error while reading it
                // is swallowed.
                val responseBody = runCatching { response?.body?.string() }.getOrNull()
                "WS onFailure $t  $responseBody"
            }
            Logger.error(tag, t)
            synchronized(this@WebSocketClient) {
                if (webSocket !== socket) return
                connected.set(false)
                connectJob?.cancel()
                reconnect()
            }
        }

        override fun onOpen(webSocket: WebSocket, response: Response) {
            super.onOpen(webSocket, response)
            socket = webSocket
            connected.set(true)
            // Resetting the count makes the next run of failures start its back-off at 5 s again.
            scope.launch { reconnectAttempts = 0 }
            Logger.info(tag) {
                val responseBody = runCatching { response.body?.string() }.getOrNull()
                "WS onOpen $responseBody"
            }
            scope.launch { openCallback?.invoke(this@WebSocketClient) }
            startMessageQueueDrain()
        }
    }

    private var socket: WebSocket? = null
    private var reconnectAttempts = 0
    private var connectJob: Job? = null
    private var messageId: String? = null
    var messageCallback: ((String, WSMessage) -> Unit)? = null
    var openCallback: ((WebSocketClient) -> Unit)? = null
        private set

    private val apiLazy = lazy { ApiProvider.instance.retrofit().create(WebSocketApi::class.java) }
    private val api by apiLazy

    /**
     * SupervisorJob keeps one failing child coroutine from cancelling the others. Main.immediate
     * makes callbacks and the queue drain run on the main thread.
     */
    val scope: CoroutineScope =
        CoroutineScope(CoroutineName("PDBWebSocket") + SupervisorJob() + Dispatchers.Main.immediate + clientExceptionHandler())

    /**
     * Setting socket to null makes callbacks from the old socket fail the identity check. The old
     * socket is then cancelled and closed inside the new job.
     */
    @Synchronized
    private fun reconnect() {
        if (destroyed) return
        if (connectJob?.isActive == true) return
        var preSocket = socket
        socket = null
        connectJob = scope.launch(Dispatchers.IO) {
            try {
                preSocket?.cancel()
                preSocket?.close(1000, "try reconnect")
                preSocket = null
            } catch (e: Throwable) {
                logError(e, tag)
            }

            // When a token is fetched without an error state, a new socket is created under the
            // lock and the job ends. A failed call or an error response counts as one attempt
            // instead.
            while (isActive) {
                kotlin.runCatching {
                    api.getWsToken().takeUnless { it.error.isErrorState }
                }.getOrNull()?.data?.also { data ->
                    synchronized(this@WebSocketClient) {
                        socket = createHttpClient().newWebSocket(
                            Request.Builder()
                                .url(data.server)
                                .addHeader("Authorization", data.token)
                                .build(), socketListener
                        )
                    }
                    return@launch
                }

                // For example, the third failure waits 15 s, and from the 24th failure on the wait
                // stays at 120 s.
                reconnectAttempts++
                Logger.info(tag, "reconnect socket $reconnectAttempts times")

                if (reconnectAttempts > 0) {
                    // Linear back-off, capped at two minutes
                    delay((reconnectAttempts * 5000L).coerceAtMost(120000L))
                }
            }
        }
    }

    fun destroy() {
        // Setting the flag and cancelling the scope under the same lock stops reconnect() from
        // starting a job in between.
        synchronized(this) {
            destroyed = true
            scope.cancel()
            socket?.cancel()
        }
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    }

    /**
     * If a connection job is already running, reconnect() returns without starting another.
     */
    fun connect() {
        if (destroyed) return
        reconnect()
    }

    companion object {
        /**
         * One OkHttpClient, built on first use, is shared by every instance. It sends a ping every
         * 20 seconds.
         */
        private val httpClientLazy = lazy {
            OkHttpClient.Builder()
                .pingInterval(20, TimeUnit.SECONDS)
                .build()
        }

        fun createHttpClient() = httpClientLazy.value
    }
}
