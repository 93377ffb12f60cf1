package unnamed

import android.content.Context
import android.content.Intent
import android.os.Parcelable
import io.getstream.chat.android.client.ChatClient
import io.getstream.chat.android.models.Channel
import io.getstream.chat.android.models.ConnectionState
import io.getstream.chat.android.models.User
import io.getstream.result.Result as CallResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.onSubscription
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import pdb.app.im.api.ChatUserWithTokenData
import pdb.app.im.api.IMAPI
import pdb.app.network.Result
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The app's chat client: built with the api key the backend hands out
 * (`GET /api/v2/chats/currentUserInfo`, kept 30 minutes) and connected as the signed-in user with
 * that user's chat token.
 */
object ImManager {
    private const val TAG = "ImManager"

    private lateinit var appContext: Context
    private val mutex = Mutex()
    private var credentials: ChatUserWithTokenData? = null
    private val connected = MutableStateFlow<ChatClient?>(null)
    private var connecting = false
    private var built: ChatClient? = null
    @Volatile
    private var session = 0

    /** True once the client is set up for the signed-in user (push tokens are registered then). */
    val initializing = AtomicBoolean(false)

    /** Channels already fetched, by cid. */
    val channelCache = ConcurrentHashMap<String, Channel>()

    /** The cids whose blurred messages the user revealed. */
    val languageFlow = MutableStateFlow<Set<String>>(emptySet())

    /** The cid of the chat on screen; no in-app notice is shown for it. */
    var language: String? = null

    /** Whether a chat screen is in front. */
    var enabled = false
        private set

    /**
     * The connected client: each time the user is (re)connected. Collecting it starts the
     * connection when none is up, retrying until it succeeds.
     */
    val clientFlow: Flow<ChatClient> = connected
        .onSubscription { if (connected.value == null) connectInBackground() }
        .filterNotNull()

    fun init() {
        appContext = AppContextProvider.getContext()
        // A new start of the app keeps nothing of an earlier start's chat login.
        logout()
    }

    private fun connectInBackground() {
        synchronized(this) {
            if (connecting) return
            connecting = true
        }
        AppScope.launch {
            var attempt = 0L
            while (connected.value == null) {
                try {
                    initClient()
                } catch (t: Throwable) {
                    Logger3.error(TAG, t)
                    delay(minOf(++attempt, 10L) * 1000L)
                }
            }
            synchronized(this@ImManager) { connecting = false }
        }
    }

    private suspend fun loadCredentials(): ChatUserWithTokenData {
        credentials?.takeIf { it.isGoodFromCache }?.let { return it }
        val result = withContext(Dispatchers.IO) {
            ApiProvider.retrofit.create(IMAPI::class.java).getCurrentUserInfo().execute().body()
        } ?: throw IllegalStateException("chat user info: no answer")
        val data = result.data
        if (result.error.code.isNotEmpty() || data == null) {
            throw IllegalStateException("chat user info: ${result.error.code} ${result.error.message}")
        }
        data.timestamp = System.currentTimeMillis()
        credentials = data
        return data
    }

    /** The client connected as the signed-in user; builds and connects it when needed. */
    suspend fun initClient(): ChatClient = mutex.withLock {
        val mySession = session
        val data = loadCredentials()
        val client = built?.takeIf { it.apiKey == data.apiKey }
            ?: ChatClient.Builder(data.apiKey, appContext).baseUrl(ApiProvider.baseUrl()).build().also { built = it }
        if (client.getCurrentUser()?.id != data.id || !client.clientState.isOnline) {
            val user = User(id = data.id, name = data.name, image = data.cover() ?: "", language = getDeviceLanguage())
            when (val result = client.connectUser(user, data.token).await()) {
                is CallResult.Failure -> throw IllegalStateException("chat connect: ${result.value}")
                is CallResult.Success -> Unit
            }
        }
        if (mySession != session) {
            built = null
            credentials = null
            client.disconnect(true).enqueue()
            throw IllegalStateException("chat connect: signed out meanwhile")
        }
        initializing.set(true)
        connected.value = client
        client
    }

    /** The connected client, or else the one built so far while it connects. */
    fun initClientOrDefault(): ChatClient = connected.value ?: run {
        connectInBackground()
        ChatClient.instance()
    }

    fun getChatClient(): ChatClient = ChatClient.instance()

    /** Emits once the client is connected. */
    fun connectionFlow(): Flow<ConnectionState> = clientFlow.flatMapLatest { it.clientState.connectionState }
        .filter { it == ConnectionState.Connected }

    /** The signed-in chat user, once connected. */
    fun loginFlow(): Flow<User> = clientFlow.flatMapLatest { it.clientState.user }.filterNotNull()

    /** The language messages are translated into: the app's display language. */
    fun getDeviceLanguage(): String {
        val locale = if (::appContext.isInitialized) appContext.resources.configuration.locales[0] else null
        return (locale ?: Locale.getDefault()).language
    }

    /** Tells the chat server the user's language after the app language changed. */
    suspend fun applyLanguage() {
        val client = connected.value ?: return
        val me = client.getCurrentUser() ?: return
        val language = getDeviceLanguage()
        if (me.language != language) {
            client.partialUpdateUser(me.id, mapOf("language" to language)).await()
        }
    }

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    /** A long press on the chats tab marks every chat read. */
    fun onTabLongClicked() {
        val client = connected.value ?: return
        client.markAllRead().enqueue()
    }

    /**
     * Opens the chat screen for [data] (the ChatIntentData ChatActivity reads under
     * "chatTargetInfo") from [context].
     */
    fun openChat(data: Parcelable, context: Context = ContextHolder2.currentActivity() ?: appContext) {
        val intent = Intent().setClassName(context.packageName, "pdb.app.chat.ChatActivity")
            .putExtra("chatTargetInfo", data)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /** Opens the chat from the activity in front, or from the app when there is none. */
    fun openChatOrDefault(data: Parcelable) {
        openChat(data, ContextHolder2.currentActivity() ?: appContext)
    }

    /** Disconnects the chat user and forgets the credentials and the client (the next login builds one for the current host). */
    fun logout() {
        val client = connected.value ?: built
        session++
        built = null
        credentials = null
        connected.value = null
        initializing.set(false)
        channelCache.clear()
        languageFlow.value = emptySet()
        client?.disconnect(true)?.enqueue()
    }
}
