/*
 * Serves CMS content: error wordings keyed by error code, a banner pushed through a StateFlow,
 * per-user configs, and a fixed table of personality configs. Wordings live in one shared map.
 * They are merged from a JSON file in the cache directory and from the network, and written back
 * to that file. toErrorMessage and handleLinkError read that map. The banner is seeded once from
 * its cache file and then replaced by the network copy, unless the id matches the one the user
 * closed. User configs come as a flow that can emit a cached copy before the network copy.
 */
package unnamed

import android.os.SystemClock
import androidx.collection.ArrayMap
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.retryWhen
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import pdb.app.base.common.Cache
import pdb.app.network.CMSBanner
import pdb.app.network.CMSError
import pdb.app.network.CMSErrorData
import pdb.app.network.UserConfigs
import pdb.app.network.bean.Error
import pdb.app.network.cms.MBTIConfig
import pdb.app.wording.R
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import retrofit2.HttpException
import java.util.concurrent.CancellationException

/*
 * CMS service: loads and caches the error wordings, the banner and the user configs.
 */
object CmsManager {
    /**
     * Delegates to lazyCmsApi, so the Retrofit service is created on the first call that needs it,
     * not when the object loads.
     */
    private val cmsAPI: CmsApi
            get() = lazyCmsApi.value

    
    /**
     * Kotlin's default lazy is synchronized, so concurrent first accesses still create the service
     * only once.
     */
    private val lazyCmsApi: Lazy<CmsApi> = lazy {
        ApiProvider.retrofit().create(CmsApi::class.java)
    }
    /**
     * Calls store() on every access rather than holding one instance.
     */
    private val appPreferences get() = AppPreferences.store()

    /**
     * Shared between coroutines. Merges, key lookups and serialization go through
     * synchronized(wordings); the isEmpty checks read it without the lock.
     */
    private val wordings = ArrayMap<String, CMSError>()

    
    /**
     * Starts as an empty ResultState whose result is null, which refreshBanner takes as the cue to
     * seed the banner from its cache file.
     */
    private val mutableBannerStateFlow = MutableStateFlow(ResultState<CMSBanner>())

    val bannerStateFlow: StateFlow<ResultState<CMSBanner>> = mutableBannerStateFlow

    /**
     * Sixteen fixed entries keyed by the four-letter code, each giving a name and an icon URL. The
     * map is built only when mbtiConfigs is first read.
     */
    private val lazyMbtiConfig: Lazy<Map<String, MBTIConfig>> = lazy {
        mapOf(
            "INFP" to MBTIConfig(
                "INFP",
                "Healer",
                "https://cdn.example/app_personality_icon/infp.png"
            ),
            "INFJ" to MBTIConfig(
                "INFJ",
                "Sage",
                "https://cdn.example/app_personality_icon/infj.png"
            ),
            "INTP" to MBTIConfig(
                "INTP",
                "Scientist",
                "https://cdn.example/app_personality_icon/intp.png"
            ),
            "INTJ" to MBTIConfig(
                "INTJ",
                "Strategist",
                "https://cdn.example/app_personality_icon/intj.png"
            ),
            "ISFP" to MBTIConfig(
                "ISFP",
                "Artist",
                "https://cdn.example/app_personality_icon/isfp.png"
            ),
            "ISTP" to MBTIConfig(
                "ISTP",
                "Virtuoso",
                "https://cdn.example/app_personality_icon/istp.png"
            ),
            "ENFJ" to MBTIConfig(
                "ENFJ",
                "Hero",
                "https://cdn.example/app_personality_icon/enfj.png"
            ),
            "ENFP" to MBTIConfig(
                "ENFP",
                "Inspirer",
                "https://cdn.example/app_personality_icon/enfp.png"
            ),
            "ENTJ" to MBTIConfig(
                "ENTJ",
                "Chief",
                "https://cdn.example/app_personality_icon/entj.png"
            ),
            "ENTP" to MBTIConfig(
                "ENTP",
                "Visionary",
                "https://cdn.example/app_personality_icon/entp.png"
            ),
            "ESFJ" to MBTIConfig(
                "ESFJ",
                "Ambassador",
                "https://cdn.example/app_personality_icon/esfj.png"
            ),
            "ESFP" to MBTIConfig(
                "ESFP",
                "Entertainer",
                "https://cdn.example/app_personality_icon/esfp.png"
            ),
            "ESTJ" to MBTIConfig(
                "ESTJ",
                "Executive",
                "https://cdn.example/app_personality_icon/estj.png"
            ),
            "ESTP" to MBTIConfig(
                "ESTP",
                "Entrepreneur",
                "https://cdn.example/app_personality_icon/estp.png"
            ),
            "ISFJ" to MBTIConfig(
                "ISFJ",
                "Protector",
                "https://cdn.example/app_personality_icon/isfj.png"
            ),
            "ISTJ" to MBTIConfig(
                "ISTJ",
                "Inspector",
                "https://cdn.example/app_personality_icon/istj.png"
            )
        )
    }

    /* wording */

    fun refreshWordings() {
        // Fire-and-forget: the caller neither waits nor gets the data; it only lands in wordings
        // and the cache file.
        AppScope.launch {
            // Emits one value per collection, so each retry runs fetchWordings again. attempt
            // starts at 0, so attempts 0 to 3 pass: up to four retries, five tries in all. It
            // stops on cancellation or an HTTP status of 400 or above.
            val errorDataFlow = flow {
                emit(fetchWordings())
            }.retryWhen { cause, attempt ->
                // Retry a few times, but not on cancellation or HTTP 4xx/5xx responses
                attempt < 4 && cause !is CancellationException &&
                        (cause !is HttpException || cause.code() < 400)
            }
            // A null from fetchWordings (throttled or failed) is dropped, so the cache file is not
            // rewritten for it.
            errorDataFlow
                .filterNotNull()
                .collect(object : FlowCollector<CMSErrorData> {
                    override suspend fun emit(value: CMSErrorData) {
                        // putAll merges: codes missing from the new data keep their old wording.
                        synchronized(wordings) { wordings.putAll(value.wordings) }
                        storeWordingsToCache()
                    }
                })
        }
    }

    /**
     * Returns fresh data or null. It returns null both when the throttle skips the request and
     * when any step throws.
     */
    suspend fun fetchWordings(lang: String = "en-us"): CMSErrorData? {
        try {
            withContext(Dispatchers.IO) {
                // Loads the cache first so the emptiness check below sees any persisted wordings.
                // Read or parse failures are swallowed inside loadWordingsFromCache.
                loadWordingsFromCache()
            }

            // The throttle applies only when some wordings are known. An empty map always fetches,
            // and a missing timestamp defaults to 0, so delta is the full epoch time and passes
            // the check.
            if (wordings.isNotEmpty()) {
                val last = appPreferences.getLong(LAST_CMS_TIME, 0L)
                val delta = System.currentTimeMillis() - last

                if (delta < TWO_HOUR) {
                    AppLogger.info(LOG_TAG, "load cms wording within 2h")
                    return null
                }
            }

            // Stamped before the request, so a failed request also starts a new two-hour window.
            appPreferences.putLong(LAST_CMS_TIME, System.currentTimeMillis())

            val result = withContext(Dispatchers.IO) {
                cmsAPI.getStaticWordings(lang = lang)
            }
            // handleError returning true marks a failed response. The throw is caught below, so
            // the caller sees null.
            if (handleError(result.error)) {
                throw RuntimeException(result.error.message)
            } else {
                return result.data
            }
        } catch (e: Throwable) {
            AppLogger.error(LOG_TAG, e)
        }

        return null

    }

    /**
     * runCatching turns any IO or JSON failure into a discarded Result. The cached entries are
     * merged on top of what the map already holds.
     */
    private suspend fun loadWordingsFromCache() = runCatching {
        val file = File(AppContext.get().cacheDir, WORDING_CACHE_KEY)
        if (file.exists()) {
            val inputStream = FileInputStream(file)
            val jsonString = inputStream.use {
                it.readBytes().toString(Charsets.UTF_8)
            }
            // The anonymous TypeToken keeps the generic Map type for Gson.
            val cachedMap: Map<String, CMSError> = GsonProvider.gson().fromJson(
                jsonString, object : TypeToken<Map<String, CMSError>>() {}.getType()
            )
            AppLogger.info(LOG_TAG, "load cms wording form cache size = ${cachedMap.size}")
            synchronized(wordings) { wordings.putAll(cachedMap) }
        }
    }

    /**
     * Runs on IO in the background. The JSON is built under the lock so it is one consistent
     * snapshot, and the file is overwritten whole.
     */
    private fun storeWordingsToCache() {
        AppScope.launch(Dispatchers.IO) {
            val file = File(AppContext.get().cacheDir, WORDING_CACHE_KEY)
            val jsonString = synchronized(wordings) { GsonProvider.gson().toJson(wordings) }
            val outputStream = FileOutputStream(file)
            outputStream.use {
                it.write(jsonString.toByteArray(Charsets.UTF_8))
            }
            AppLogger.info(LOG_TAG, "storeToCache size = ${wordings.size}")
        }
    }

    /**
     * Map an [Error] to something the UI can render. Picks up a wording entry by code
     * from the prefetched map; falls back gracefully when nothing is known.
     */
    fun toErrorMessage(error: Error): CmsErrorMessage {
        // With no wordings loaded, or an error flagged as a raw message, the server's own message
        // is shown unchanged.
        if (wordings.isEmpty()) {
            return CmsErrorMessage(error.message, null, null)
        } else if (error.isRawMessageError()) {
            return CmsErrorMessage(error.message, null, null)
        }

        val ready = synchronized(wordings) { wordings[error.code] }
        if (ready == null) {
            // An unknown code yields a null message, except E40401, which gets the local not-found
            // string.
            val message = if (error.code == "E40401") {
                AppContext.get().getString(R.string.common_resource_not_found)
            } else {
                null
            }
            return CmsErrorMessage(message, null, null)
        }

        val message = ready.wording
        // The sentinel "none" in briefDesc means the wording has no title.
        val title: String? = if (ready.briefDesc != "none") {
            ready.briefDesc
        } else {
            null
        }
        val icon = ready.toastIcon()

        return CmsErrorMessage(message, title, icon)
    }

    /**
     * Returns true only for a known code whose entry type is "link". briefDesc is then opened as
     * the link, so the caller can treat the error as handled.
     */
    fun handleLinkError(error: Error): Boolean {
        if (wordings.isEmpty()) {
            return false
        }
        val ready = synchronized(wordings) { wordings[error.code] } ?: return false
        val isLink = ready.type == "link"
        if (isLink) {
            AppUtils.openLink(
                AppContext.get(),
                ready.briefDesc
            )
        }
        return isLink
    }

    /* Banner */

    suspend fun loadUserConfigs(userId: String, ignoreCache: Boolean): Flow<UserConfigs> = flow<UserConfigs> {
        // Built from the CMS domain and the user id. The same string is both the request URL and
        // the cache key.
        val string = "${CmsApi.getCmsDomain()}/api/v1/public/configs/pdb/${userId}"

        // With the cache allowed, collectors can receive two values: the cached copy first, then
        // the network copy.
        if (!ignoreCache) {
            val cached = withContext(Dispatchers.IO) {
                readUserConfigsFromCache(true, Cache.Type.RESPONSE, string)
            }
            cached?.let { s ->
                // The cached copy goes out without its popup
                emit(s.copy(purchasePopup = null))
            }
        }

        val result = cmsAPI.getUserConfigs(string)
        checkError(result.error)
        // Null data ends the flow with no network emission and no cache write. Otherwise the full
        // object, popup included, is stored after emitting, and later cached reads strip the
        // popup.
        emit(result.data ?: return@flow)
        Cache.storeToCache(result.data, Cache.Type.RESPONSE, string)
    }

    fun refreshBanner(userId: String) {
        AppScope.launch {
            try {
                val lastClosedBannerKey = "lastClosedBannerID_${userId}"
                // Dots and slashes in the host become underscores; a host of api.example.com gives
                // the file cms_banner_api_example_com.
                val replace = "[./]".toRegex()
                val urlKey = CmsApi.getCmsDomain().toHttpUrl().host
                val cacheFilename = "cms_banner_${replace.replace(urlKey, "_")}"
                val currentState = mutableBannerStateFlow.value
                val currentResult = currentState.result
                // Seeds from the file only while no banner is held, so a banner already in the
                // state is not overwritten by the cached copy.
                if (currentResult == null) {
                    withContext(Dispatchers.IO) {
                        try {
                            val file = File(AppContext.get().cacheDir, cacheFilename)
                            if (file.exists()) {
                                val inputStream = FileInputStream(file)
                                val jsonString = inputStream.use {
                                    it.readBytes().toString(Charsets.UTF_8)
                                }
                                val parsedJson = GsonProvider.gson().fromJson(jsonString, CMSBanner::class.java)
                                // A cached banner whose id equals the closed id for this user is
                                // not shown.
                                if (parsedJson.id != appPreferences.getString(lastClosedBannerKey, null)) {
                                    mutableBannerStateFlow.value = ResultState.success(parsedJson)
                                }
                            }
                        } catch (e: Throwable) {
                            AppLogger.error(LOG_TAG, e)
                        }
                    }
                }

                val result = withContext(Dispatchers.IO) {
                    cmsAPI.getBanner()
                }
                // On an error response the state and cache file are left as they are.
                if (handleError(result.error)) {
                    return@launch
                }

                // Also returns when the data is null and no closed id is stored, because null
                // equals null.
                if (result.data?.id == appPreferences.getString(lastClosedBannerKey, null)) {
                    return@launch
                }
                // The file is written only after a successful, non-closed banner, so the next cold
                // start can show it before the network answers.
                mutableBannerStateFlow.value = ResultState.success(result.data)
                withContext(Dispatchers.IO) {
                    val file = File(AppContext.get().cacheDir, cacheFilename)
                    val jsonString = GsonProvider.gson().toJson(result.data)
                    val outputStream = FileOutputStream(file)
                    outputStream.use {
                        it.write(jsonString.toByteArray(Charsets.UTF_8))
                    }
                }

            } catch (e: Throwable) {
                AppLogger.error(LOG_TAG, e)
            }
        }
    }

    /**
     * Uses the same key format as refreshBanner. Resetting the state to empty means the next
     * refreshBanner reads the cache file again, where this id is now filtered out.
     */
    fun saveClosedBannerId(userId: String, id: String) {
        appPreferences.putString(
            "lastClosedBannerID_${userId}",
            id
        )
        // The closed banner leaves the state, so the screens that show it hide it.
        mutableBannerStateFlow.value = ResultState()
    }

    /* Shared cache helper */

    /**
     * Read a [UserConfigs] snapshot from the cache, either from the LRU cache
     * or from a plain file in the cache directory.
     */
    private fun readUserConfigsFromCache(
        withLRU: Boolean,
        type: Cache.Type,
        filename: String,
    ): UserConfigs? {
        // Start time for the elapsed uptime reported in the debug log.
        val startTime = SystemClock.uptimeMillis()

        // Reading and parsing have separate catches; a failure in either is logged and gives null.
        val rawJson: String? = try {
            if (withLRU) {
                val lru = Cache.getLruCache(type)
                lru.get(filename)
            } else {
                // with(Cache) brings getCacheDir2 on Cache.Type into scope.
                val file = with(Cache) { File(type.getCacheDir2(), filename) }
                if (file.exists()) {
                    file.inputStream().use { stream ->
                        stream.readBytes().toString(Charsets.UTF_8)
                    }
                } else {
                    null
                }
            }
        } catch (t: Throwable) {
            AppLogger.error(CACHE_LOG_TAG, t)
            return null
        }

        return try {
            val gson = GsonProvider.gson()
            // This return leaves the function, so no parse is attempted when nothing was cached.
            if (rawJson == null) {
                return null
            }
            val parsed: UserConfigs? = gson.fromJson<UserConfigs>(
                rawJson,
                object : TypeToken<UserConfigs>() {}.getType(),
            )
            AppLogger.debug(CACHE_LOG_TAG) {
                "loadFromCache $type [$filename] cost = ${SystemClock.uptimeMillis() - startTime}, obj = $parsed"
            }
            parsed
        } catch (t: Throwable) {
            AppLogger.error(CACHE_LOG_TAG, t)
            return null
        }
    }

    // Cached MBTI configs for the current process. Built lazily on first access.
    val mbtiConfigs: Map<String, MBTIConfig> by lazyMbtiConfig

    private const val LOG_TAG = "CMS"
    private const val CACHE_LOG_TAG = "Cache"
    /**
     * Preference key holding the wall-clock millis of the last wording request.
     */
    private const val LAST_CMS_TIME = "lastCMSTime"
    /**
     * File name under the app cache directory for the serialized wordings map.
     */
    private const val WORDING_CACHE_KEY = "cms_wording"

    /**
     * 2 × 60 × 60 × 1000 = 7,200,000 ms.
     */
    private const val TWO_HOUR = 2 * 60 * 60 * 1000L

}
