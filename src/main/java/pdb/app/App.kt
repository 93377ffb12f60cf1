/*
 * Application setup for the whole process. onCreate always installs the log printers, then returns
 * at once in any process whose name is not the package name. In the main process it sets up the
 * app context, Firebase, MMKV, Crashlytics keys, user providers and activity callbacks. It also
 * launches several tasks on GlobalScope that run alongside the rest of onCreate, and installs a
 * crash handler that chains to the previous one. newImageLoader gives Coil its shared image
 * loader, which reuses ApiProvider's OkHttp client.
 */
package pdb.app

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.SystemClock
import androidx.multidex.MultiDex

import androidx.lifecycle.LifecycleObserver

import coil.ImageLoader
import coil.ImageLoaderFactory
import coil.decode.GifDecoder
import coil.decode.ImageDecoderDecoder
import coil.decode.SvgDecoder
import coil.disk.DiskCache
import coil.memory.MemoryCache

import com.google.firebase.Firebase
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.analytics
import com.google.firebase.crashlytics.crashlytics
import com.google.firebase.inappmessaging.inAppMessaging
import com.safedk.android.internal.DexBridge
import com.safedk.android.utils.Logger
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tencent.mmkv.MMKV
import com.tencent.mmkv.MMKVLogLevel

import java.io.File
import java.io.FileOutputStream
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import pdb.app.base.common.ActivityCallBack
import pdb.app.base.toast.AppToast
import pdb.app.base.ui.header.WaterDropHeader
import pdb.app.chat.instant.InstantChatTracker
import pdb.app.notification.PDBFirebaseMessagingService

import unnamed.ApiProvider
import unnamed.AppContext
import unnamed.AppEnv
import unnamed.AppLogger
import unnamed.AppVersion
import unnamed.CmsManager
import unnamed.EnvLogPrinter
import unnamed.ImManager
import unnamed.LocationTracker
import unnamed.LogCollector
import unnamed.LogPrinter
import unnamed.ProcessNameUtil
import unnamed.PullDimens
import unnamed.CurrentUserProvider
import unnamed.StreamCopier
import unnamed.track
import unnamed.trackEvent

class App : Application(), LifecycleObserver, ImageLoaderFactory {

    /**
     * A plain Java-visible field; ActivityTracker sets it back to null when the activity it holds
     * is paused.
     */
    @JvmField
    var currentActivity: Activity? = null

    /**
     * Because the Application implements ImageLoaderFactory, Coil builds its default loader from
     * this on first use, so every image request shares these caches and decoders.
     */
    override fun newImageLoader(): ImageLoader = ImageLoader.Builder(this)
        .okHttpClient { ApiProvider.okHttpClient }
        .crossfade(true)
        .allowRgb565(true)
        .memoryCache {
            // Memory cache may use up to a quarter of the memory available to the app.
            MemoryCache.Builder(this@App)
                .maxSizePercent(0.25)
                .build()
        }
        .diskCache {
            // The disk cache lives under cacheDir, so the system may clear it, and is capped at
            // 1073741824 bytes (1 GiB); cleanup runs on the IO dispatcher.
            DiskCache.Builder()
                .directory(File(cacheDir, "coil_image_cache"))
                .maxSizeBytes(1073741824L)
                .cleanupDispatcher(Dispatchers.IO)
                .build()
        }
        .components {
            // ImageDecoder is a platform class from API 28 (P); older devices fall back to Coil's
            // own GIF decoder, while SVG decoding is added on every version.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                add(ImageDecoderDecoder.Factory())
            } else {
                add(GifDecoder.Factory())
            }
            add(SvgDecoder.Factory())
        }
        .build()


    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // Installing here, before onCreate, lets classes in secondary dex files load during
        // startup; on API 21 and later MultiDex.install does nothing.
        MultiDex.install(this)
    }

    override fun onCreate() {
        Logger.d("SafeDK|SafeDK: App> Lpdb/app/App;->onCreate()V")
        DexBridge.appClassOnCreateBefore(this)
        super.onCreate()
        // elapsedRealtime is monotonic, so the cost logged at the end is not skewed by wall-clock
        // changes.
        val startTime = SystemClock.elapsedRealtime()
        val pName = ProcessNameUtil.getProcessName(this)
        // Printers are added before the process check, so secondary processes still log.
        AppLogger.addPrinter(LogPrinter())
        AppLogger.addPrinter(LogCollector())
        AppLogger.info(msg = "App onCreate $pName")
        // Everything below runs in the main process only
        if (pName != packageName) {
            return
        }

        // Must come before the tasks launched below, which call AppContext.appContext().
        AppContext.init(this)
        // What FirebaseInitProvider does from the google-services values before onCreate.
        FirebaseApp.initializeApp(this)
        val envLogger = EnvLogPrinter(AppEnv.environment())
        // msg takes a () -> String, so the build string is produced by BuildInfoProvider when it
        // is logged.
        envLogger.debug(msg = BuildInfoProvider)
        AppLogger.addPrinter(envLogger)

        AppVersion.setCode(1289)
        AppVersion.setName("2.45.3")
        if (!"googlePlay".contains("google")) LocationTracker.start(FortuneFlagProvider)

        // GlobalScope.launch uses Dispatchers.Default, so channel setup and the Retrofit init it
        // chains run off the main thread, concurrently with the rest of onCreate.
        GlobalScope.launch(block = NotificationChannelTask(this))
        val startMmkv = System.currentTimeMillis()

        // MMKV stores its files under filesDir/mmkv, its logs are off, and its native library
        // loads through loadMmkvLibrary.
        MMKV.initialize(
            this,
            filesDir.absolutePath + "/mmkv",
            { libName -> loadMmkvLibrary(libName) },
            MMKVLogLevel.LevelNone
        )

        // Wall-clock milliseconds, handed to MmkvInitLogger as its message.
        val costMmkv = System.currentTimeMillis() - startMmkv
        AppLogger.debug(msg = MmkvInitLogger(costMmkv))

        // These keys are attached to every later Crashlytics report.
        Firebase.crashlytics.setCustomKey("Debug", false)
        Firebase.crashlytics.setCustomKey("Lang", Locale.getDefault().language)
        Firebase.crashlytics.setCustomKey("Country", Locale.getDefault().country)
        Firebase.crashlytics.setCustomKey("API", Build.VERSION.SDK_INT)
        PullDimens.init(this)
        AppToast.init(this)
        // The providers are objects that read UserContext on each call, so they follow sign-in
        // changes without being registered again.
        CurrentUserProvider.setUserIdProvider(UserIdProvider)
        CurrentUserProvider.setLoginChecker(UserLoginCheck)
        CurrentUserProvider.setUserNameProvider(UserNameProvider)
        GlobalScope.launch(block = LanguageInitTask())

        ImManager.init()
        // Wiring: every resume runs ActivityUpdateCheck and every pause runs an ActivityTracker
        // bound to this App.
        val callbacks = ActivityCallBack()
        callbacks.setResumedCallback(ActivityUpdateCheck)
        callbacks.setPausedCallback(ActivityTracker(this))
        registerActivityLifecycleCallbacks(callbacks)
        Firebase.analytics.logEvent("app_open", null)

        GlobalScope.launch(block = AsyncInitTask(pName, this))

        // Any SmartRefreshLayout created after this gets a WaterDropHeader by default.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, _ ->
            WaterDropHeader(context)
        }
        CmsManager.refreshWordings()
        InstantChatTracker.loadCache()
        // Instant chat follows the signed-in user: its float and its socket messages start once a user context is ready.
        pdb.app.common.UserContext.addCallback(pdb.app.chat.instant.UserContextListener())
        // Collects error events for as long as the process lives and shows the request-limit
        // sheet.
        GlobalScope.launch(block = RequestLimitObserverTask(this))
        val costMs = SystemClock.elapsedRealtime() - startTime
        AppLogger.info(msg = "App create cost = $costMs")
        // Captured before replacement so the new handler can pass crashes on to it.
        val originHandler = Thread.getDefaultUncaughtExceptionHandler()
        // Chain to the previous handler, then log the crash
        Thread.setDefaultUncaughtExceptionHandler { t, e ->
            try {
                originHandler?.uncaughtException(t, e)
            } catch (d: Throwable) {
                // A failure in the previous handler is caught so this handler's own logging still
                // runs.
                AppLogger.debug(msg = DefaultHandlerLogger(d))
            }
            AppLogger.debug(msg = UncaughtExceptionLogger(t))
            AppLogger.error(throwable = e)
        }
        Firebase.inAppMessaging.addImpressionListener { _ ->
            trackEvent("inAppMessagingImpression")
        }
        // InAppClickTrackAction fills the tracking params and also routes to the message's
        // routerUrl.
        Firebase.inAppMessaging.addClickListener { inAppMessage, action ->
            track("inAppMessagingClick", InAppClickTrackAction(action, inAppMessage))
        }
        PDBFirebaseMessagingService.addPushListener(FirebaseMessageHandler())
    }

    // Falls back to a bundled copy of the mmkv library when the system loader fails
    private fun loadMmkvLibrary(libName: String) {
        // Only "mmkv" gets the fallback; any other library loads directly, and a failure there
        // propagates to MMKV.initialize.
        if (libName == "mmkv") {
            try {
                System.loadLibrary(libName)
            } catch (e: Throwable) {
                AppLogger.info(msg = Build.SUPPORTED_ABIS.joinToString())
                AppLogger.error(throwable = e)
                // The extracted copy in filesDir is kept, so the asset is copied only on a launch
                // where the file does not exist yet.
                val file = File(filesDir, "mmkv_1_3_3.so")
                if (!file.exists()) {
                    // Any 64-bit ABI on the device selects the 64-bit asset, otherwise the 32-bit
                    // one.
                    val soName = if (Build.SUPPORTED_64_BIT_ABIS.isNotEmpty()) {
                        "libmmkv_64.so"
                    } else {
                        "libmmkv_32.so"
                    }
                    AppLogger.info(msg = "start load so $soName")
                    // use closes both streams even if the copy throws; the exception then leaves
                    // this method.
                    assets.open(soName).use { input ->
                        FileOutputStream(file).use { output ->
                            StreamCopier.copy(input, output)
                        }
                    }
                }
                // System.load needs an absolute path, unlike loadLibrary, which takes a bare name.
                System.load(file.absolutePath)
            }
        } else {
            System.loadLibrary(libName)
        }
    }

    override fun onLowMemory() {
        super.onLowMemory()
        // Only logged; no caches are released here.
        AppLogger.log("APP", "onLowMemory")
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        AppLogger.log("APP", "onTrimMemory $level")
    }

}
