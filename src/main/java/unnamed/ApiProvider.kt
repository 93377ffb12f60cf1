package unnamed

import android.os.Build
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import okhttp3.Authenticator
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.Route
import pdb.app.network.RefreshTokenResult
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the one OkHttp client and Retrofit of the app.
 *
 * The base URL is the `api_domain` setting, else the main host picked by `apiIsStaging`. Requests to the app's own
 * hosts (the main one and those registered in [domains]: pay, push, cms) get `Authorization: Bearer <accessToken>`
 * and `X-Device`; a request with the header `NO_AUTH` goes out without them. While `api_domain` is set, every
 * request is sent to that domain instead (header `X-Forwarded-Host` = the host it named), so one local server
 * answers for all of them.
 * A 401 from an own host refreshes the access token once (`api/v2/token/refresh`) and repeats the request.
 */
object ApiProvider {

    private const val NO_AUTH = "NO_AUTH"

    val domains: MutableSet<String> = ConcurrentHashMap.newKeySet()

    val hosts: MutableSet<String> get() = domains

    private val tokenData = MutableLiveData<String?>()

    @Volatile
    var accessToken: String? = null
        set(value) {
            field = value
            tokenData.postValue(value)
        }

    val token: String? get() = accessToken

    val tokenLiveData: LiveData<String?> get() = tokenData

    /** The device description sent as `X-Device`. */
    val deviceInfoMap: String by lazy {
        val deviceId = AppPreferences.getString("device_id") ?: UUID.randomUUID().toString().also {
            AppPreferences.putString("device_id", it)
        }
        JsonParser.gson.toJson(
            linkedMapOf(
                "deviceID" to deviceId,
                "platform" to "android",
                "osVersion" to Build.VERSION.RELEASE,
                "sdkInt" to Build.VERSION.SDK_INT,
                "brand" to Build.BRAND,
                "model" to Build.MODEL,
                "appVersion" to "2.45.3",
                "buildNo" to 1289,
            )
        )
    }

    @get:JvmName("instanceValue")
    val instance: ApiProvider get() = this

    val The: ApiProvider get() = this

    val client: ApiProvider get() = this

    @get:JvmName("okHttpClientValue")
    val okHttpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .addInterceptor(HostInterceptor)
            .authenticator(TokenAuthenticator)
            .build()
    }

    /** Base URL of the main API: the `api_domain` setting, else the production or staging host. */
    fun baseUrl(): String = AppPreferences.getApiDomain()?.takeIf { it.isNotBlank() } ?: AppPreferences.getApiBaseUrl()

    @Volatile
    private var built: Pair<String, Retrofit>? = null

    @get:JvmName("retrofitValue")
    val retrofit: Retrofit
        get() {
            val base = baseUrl()
            built?.let { if (it.first == base) return it.second }
            synchronized(this) {
                built?.let { if (it.first == base) return it.second }
                domains.add(base)
                val retrofit = Retrofit.Builder()
                    .baseUrl(if (base.endsWith("/")) base else "$base/")
                    .client(okHttpClient)
                    .addConverterFactory(GsonConverterFactory.create(JsonParser.gson))
                    .build()
                built = base to retrofit
                return retrofit
            }
        }

    @get:JvmName("serviceFactoryValue")
    val serviceFactory: Retrofit get() = retrofit

    @get:JvmName("factoryValue")
    val factory: Retrofit get() = retrofit

    fun retrofit(): Retrofit = retrofit

    fun getRetrofit(): Retrofit = retrofit

    fun get(): Retrofit = retrofit

    fun getInstance(): Retrofit = retrofit

    fun getFactory(): Retrofit = retrofit

    fun getApi(): Retrofit = retrofit

    fun service(): Retrofit = retrofit

    fun provider(): Retrofit = retrofit

    fun provide(): Retrofit = retrofit

    fun apiProvider(): Retrofit = retrofit

    fun serviceFactory(): Retrofit = retrofit

    fun getServiceFactory(): Retrofit = retrofit

    fun provideCompatibilityOkhttp3(): Retrofit = retrofit

    /** A service of the shared Retrofit (also for services whose methods take a full @Url, like Deezer's). */
    fun <T> create(service: Class<T>): T = retrofit.create(service)

    fun okHttpClient(): OkHttpClient = okHttpClient

    fun httpClient(): OkHttpClient = okHttpClient

    private fun ownBase(url: HttpUrl): HttpUrl? = (domains + baseUrl()).firstNotNullOfOrNull { domain ->
        domain.toHttpUrlOrNull()?.takeIf { it.scheme == url.scheme && it.host == url.host && it.port == url.port }
    }

    private fun isOwnHost(url: HttpUrl): Boolean = ownBase(url) != null

    /**
     * While `api_domain` is set, every host is replaced by it (scheme, host and port): the app's own hosts and
     * the outside ones (Deezer, geocoding) alike, so a run against a local server reaches no other host.
     */
    private fun route(url: HttpUrl): HttpUrl {
        val override = AppPreferences.getApiDomain()?.takeIf { it.isNotBlank() }?.toHttpUrlOrNull() ?: return url
        return url.newBuilder().scheme(override.scheme).host(override.host).port(override.port).build()
    }

    private object HostInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val original = chain.request()
            val noAuth = original.header(NO_AUTH) != null
            val builder = original.newBuilder().removeHeader(NO_AUTH)
            if (!noAuth && isOwnHost(original.url)) {
                val token = accessToken
                if (original.header("Authorization") == null && !token.isNullOrEmpty()) {
                    builder.header("Authorization", "Bearer $token")
                }
                builder.header("X-Device", deviceInfoMap)
            }
            val routed = route(original.url)
            if (routed.host != original.url.host || routed.port != original.url.port) {
                builder.header("X-Forwarded-Host", original.url.host)
            }
            builder.url(routed)
            return chain.proceed(builder.build())
        }
    }

    private object TokenAuthenticator : Authenticator {
        private val refreshClient by lazy { OkHttpClient.Builder().addInterceptor(HostInterceptor).build() }

        override fun authenticate(route: Route?, response: Response): Request? {
            val request = response.request
            val sent = request.header("Authorization") ?: return null
            // Only a request to an own host that carried the access token is repeated, and only once.
            if (!sent.startsWith("Bearer ") || response.priorResponse != null || !isOwnHost(request.url)) return null
            synchronized(this) {
                val current = accessToken
                if (current != null && sent != "Bearer $current") {
                    return request.newBuilder().header("Authorization", "Bearer $current").build()
                }
                val refreshToken = AppPreferences.getString("refresh_token") ?: return null
                val refreshUrl = retrofit.baseUrl().resolve("api/v2/token/refresh") ?: return null
                val refreshed = runCatching {
                    refreshClient.newCall(
                        Request.Builder()
                            .url(refreshUrl)
                            .header("Authorization", "Bearer $refreshToken")
                            .post(ByteArray(0).toRequestBody(null))
                            .build()
                    ).execute().use { res ->
                        val body = res.body?.string()
                        if (res.isSuccessful && body != null) {
                            JsonParser.gson.fromJson(body, RefreshTokenResult::class.java)
                        } else {
                            null
                        }
                    }
                }.getOrNull() ?: return null
                if (refreshed.error.code.isNotEmpty()) return null
                val data = refreshed.data
                AppPreferences.putString("access_token", data.accessToken)
                AppPreferences.putString("refresh_token", data.refreshToken)
                AppPreferences.putLong("expired_at", data.expireAt)
                accessToken = data.accessToken
                return request.newBuilder().header("Authorization", "Bearer ${data.accessToken}").build()
            }
        }
    }
}
