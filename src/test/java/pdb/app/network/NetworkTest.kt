/*
 * Exercises ApiProvider's HTTP client and session handling against `server`. It covers sign-in
 * through AuthApi, the headers the client's interceptors add or drop, image loading through Glide,
 * error codes in the response envelope, and the token refresh that runs when the process comes to
 * the foreground. setUp clears ApiProvider.accessToken before each test, so a test stays
 * unauthenticated until it sets a token itself.
 */
package pdb.app.network

import pdb.app.AppTest
import pdb.app.Start
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import com.bumptech.glide.Glide
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import pdb.app.common.UserContext
import pdb.app.repo.auth.ReqBodyEmailCodeAuth
import pdb.app.repo.auth.ReqBodySendEmailDigit
import unnamed.ApiProvider
import unnamed.AppPreferences
import unnamed.AuthApi
import unnamed.WebSocketApi

class NetworkTest : AppTest() {

    private lateinit var app: android.app.Application

    @Before
    fun setUp() {
        app = Start.storage(server)
        ApiProvider.accessToken = null
    }

    /**
     * Gson turns the body object into a JSON request body for calls that take a raw RequestBody.
     */
    private fun json(body: Any) = Gson().toJson(body).toRequestBody("application/json".toMediaType())

    /** Signs in with an email code through the app's AuthApi, as the login screen does; returns uid and refresh token. */
    private fun signIn(email: String, code: String? = null) = runBlocking {
        val auth = ApiProvider.create(AuthApi::class.java)
        // Asks for a code first so the server has one to look up. When no code is given the mailed
        // one is used, and the !! throws if none was stored.
        auth.sendEmailDigit(ReqBodySendEmailDigit(email))
        auth.emailCodeAuth(json(ReqBodyEmailCodeAuth(email, code ?: server.lastEmailCode(email)!!)))
    }

    @Test
    fun validTokenGetsDataAndExpiredTokenIsRefreshed() = runBlocking {
        val data = signIn("ann@example.test").data
        ApiProvider.accessToken = data.accessToken
        AppPreferences.putString("refresh_token", data.refreshToken)
        val ws = ApiProvider.create(WebSocketApi::class.java)
        assertEquals("", ws.getWsToken().error.code)

        // Expires the session on the server. The second call must still get the first call's error
        // code and leave ApiProvider holding a new access token, so the refresh happens inside the
        // call.
        server.store.sessions.getValue(data.accessToken).accessExpireAt = 0
        assertEquals("", ws.getWsToken().error.code)
        assertNotEquals(data.accessToken, ApiProvider.accessToken)
    }

    @Test
    fun noAuthRequestGoesOutWithoutTokenAndDevice() {
        ApiProvider.accessToken = "t1"
        val sent = mutableListOf<Request>()
        // A network interceptor sees each request as it goes out, after the client's own
        // interceptors have added or removed headers.
        val client = ApiProvider.okHttpClient.newBuilder().addNetworkInterceptor { sent += it.request(); it.proceed(it.request()) }.build()
        val url = ApiProvider.baseUrl().trimEnd('/') + "/static/a.png"
        client.newCall(Request.Builder().url(url).build()).execute().close()
        client.newCall(Request.Builder().url(url).header("NO_AUTH", "true").build()).execute().close()
        assertEquals("Bearer t1", sent[0].header("Authorization"))
        assertNotNull(sent[0].header("X-Device"))
        // The ?: chain is null only if all three headers are missing, so the NO_AUTH marker is
        // stripped along with the token and the device header.
        assertNull(sent[1].header("Authorization") ?: sent[1].header("X-Device") ?: sent[1].header("NO_AUTH"))
    }

    @Test
    fun imageOfAHostTheCodeNamesIsLoadedFromTheServer() {
        // static.cdn.example is the app's CDN host: only the app's client, routed to api_domain, can load it.
        val image = Glide.with(app).asBitmap().load("https://static.cdn.example/static/award_1.png").submit()
        // Polls the future; get() then returns at once, and it throws if the load failed.
        Start.until("the image") { image.isDone }
        assertNotNull(image.get())
    }

    @Test
    fun errorCodeInTheEnvelopeReachesTheCaller() {
        signIn("bob@example.test")
        val wrong = signIn("bob@example.test", code = "000000x")
        // The server's error code comes back in the returned envelope rather than as an exception
        // from the call.
        assertEquals("E40305", wrong.error.code)
    }

    @Test
    fun refusedRefreshLogsOut() {
        val data = Start.login(server, "cy@example.test")
        AppPreferences.putString("refresh_token", data.refreshToken)
        AppPreferences.putLong("expired_at", System.currentTimeMillis() + 60_000)
        Start.use(data)
        val process = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry
        // Dropping to CREATED and back to STARTED makes each call emit a fresh ON_START, as a
        // return to the foreground would.
        fun foreground() {
            process.currentState = Lifecycle.State.CREATED
            process.currentState = Lifecycle.State.STARTED
        }
        // The app comes to the foreground while its session holds: no refresh.
        foreground()
        // Passes only when the last sync time lands in 1..5, the value the test reads as a skipped
        // refresh.
        Start.until("the refresh skipped") { UserContext.current().getLastSyncTime() in 1L..5L }
        assert(data.refreshToken in server.store.refreshes)
        // Once the session expired, the refresh token, sent as the bearer, gets a new session.
        AppPreferences.putLong("expired_at", 0)
        foreground()
        Start.until("a new session") { AppPreferences.getString("user_id") != null && AppPreferences.getString("access_token").let { it != null && it != data.accessToken } }
        // A refresh the server refuses (401) logs out.
        AppPreferences.putString("refresh_token", "revoked")
        AppPreferences.putLong("expired_at", 0)
        foreground()
        Start.until("logout") { AppPreferences.getString("user_id") == null }
        assertNull(UserContext.getCurrent())
        assertNull(AppPreferences.getString("access_token"))
    }
}
