/*
 * Collects Android app helpers as top-level functions and extensions, then re-exposes most of them
 * as static methods on AppUtils so Java callers can reach them. Screen size is read once through a
 * lazy value, while the locale helpers read the current configuration on every call and fall back
 * step by step. The window helpers share setWindowNavBarColor, and setupWindow chains it with the
 * status-bar ones. The Lifecycle helpers each register an observer that removes itself on
 * ON_DESTROY, so nothing stays registered on a destroyed lifecycle. openLink tries the router
 * first and only then hands the link to openUrl, which ends in startActivitySafely.
 */
package unnamed

import pdb.app.base.router.Router

import android.app.Activity
import android.content.ComponentName
import android.content.ContentResolver
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.provider.Browser
import android.provider.Settings
import android.telephony.TelephonyManager
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.PopupWindow

import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import androidx.core.os.ConfigurationCompat
import androidx.core.view.WindowCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.coroutineScope

import com.safedk.android.utils.Logger

import kotlinx.coroutines.launch

import java.util.Locale
import kotlin.math.min

import pdb.app.base.toast.AppToast
import pdb.app.base.toast.showErrorMessage
import pdb.app.base.web.WebBrowserActivity
import pdb.app.wording.R

/**
 * Computed on first access and kept for the life of the process, so screenWidth and screenHeight
 * never see later size changes; getScreenMinSize reads display metrics fresh instead.
 */
private val screenSize: Lazy<IntArray> = lazy { DensityUtils.getScreenSize(AppContextProvider.context) }

/**
 * Needs at least two characters, or codePointAt throws. Each letter is shifted from 'A' into the
 * regional-indicator range, e.g. "us" becomes "US", 'U' (0x55) gives 0x1F1E6 + 20 = 0x1F1FA and
 * 'S' gives 0x1F1F8, and the two symbols together render as a flag.
 */
fun toFlagEmoji(countryCode: String): String {
    val countryCodeCaps = countryCode.uppercase(Locale.ROOT)
    val firstLetter = Character.codePointAt(countryCodeCaps, 0) - 0x41 + 0x1F1E6
    val secondLetter = Character.codePointAt(countryCodeCaps, 1) - 0x41 + 0x1F1E6
    return String(Character.toChars(firstLetter)) + String(Character.toChars(secondLetter))
}

val localeCountry: String
    get() {
        // Only the first system locale is used; an empty locale list becomes null so the fallback
        // chain runs.
        val locales = ConfigurationCompat.getLocales(Resources.getSystem().configuration)
            .takeIf { !it.isEmpty }
        return locales?.get(0)?.country.orIfEmpty {
            // Fallback order is SIM or network country, then the app configuration's first locale
            // country, then the JVM default locale's country.
            getSimOrNetworkCountry(AppContextProvider.context)
                ?: AppContextProvider.context.resources.configuration.locales[0]?.country
                ?: Locale.getDefault().country
        }
    }

val screenHeight: Int
    get() = getScreenSize()[1]

fun getScreenSize(): IntArray {
    return screenSize.value
}

val screenWidth: Int
    get() = getScreenSize()[0]

/**
 * Returns an uppercase two-letter code or null; any exception from the telephony service is
 * swallowed and also gives null.
 */
private fun getSimOrNetworkCountry(context: Context): String? {
    try {
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        val simCountry = telephonyManager.simCountryIso
        // A valid SIM code ends the search even when the filter below turns it into null, so the
        // network country is then not consulted.
        if (simCountry != null && simCountry.length == 2) {
            return simCountry.uppercase(Locale.US)
                .takeIf { !it.contains("RU", ignoreCase = true) }
        }
        // CDMA phones skip the network country entirely.
        if (telephonyManager.phoneType != TelephonyManager.PHONE_TYPE_CDMA) {
            val networkCountry = telephonyManager.networkCountryIso
            if (networkCountry != null && networkCountry.length == 2) {
                return networkCountry.uppercase(Locale.US)
                    .takeIf { !it.contains("RU", ignoreCase = true) }
            }
        }
    } catch (e: Exception) {
    }
    return null
}

/**
 * True only when the calling thread's looper is the main looper; a thread with no looper gives
 * false.
 */
val isMainThread: Boolean
    get() = Looper.myLooper() == Looper.getMainLooper()

fun Activity.setActivityNavBarColor(
    @ColorInt color: Int = Color.TRANSPARENT
) {
    val window = this.window
    window.setWindowNavBarColor(color)
}

fun Window.setWindowNavBarColor(
    @ColorInt color: Int = Color.TRANSPARENT
) {
    // Edge-to-edge is attempted through WindowCompat first; if that throws, the legacy layout
    // flags are set and the failure is logged.
    try {
        WindowCompat.setDecorFitsSystemWindows(this, false)
    } catch (th: Throwable) {
        var systemUiVisibility = decorView.systemUiVisibility
        systemUiVisibility = systemUiVisibility or (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
        decorView.systemUiVisibility = systemUiVisibility
        unnamed.Logger.warn("Home", th.message ?: "immersionNavBar error")
    }
    // Applied in both paths, after the layout change.
    navigationBarColor = color
}

fun Context.isDarkMode(): Boolean {
    // Only the night bits of uiMode are compared, so UI_MODE_NIGHT_NO and UI_MODE_NIGHT_UNDEFINED
    // both give false.
    return when (resources.configuration.uiMode.and(Configuration.UI_MODE_NIGHT_MASK)) {
        Configuration.UI_MODE_NIGHT_YES -> true
        else -> false
    }
}

fun Context.hasPermission(permission: String): Boolean {
    val result = ContextCompat.checkSelfPermission(this, permission)
    return PackageManager.PERMISSION_GRANTED == result
}

fun Lifecycle.observeLifecycleEvent(
    action: (Lifecycle.Event) -> Unit
) {
    // The observer is held in a var so its own lambda can remove it once ON_DESTROY arrives.
    var observer: LifecycleEventObserver? = null
    observer = LifecycleEventObserver { owner, event ->
        if (event == Lifecycle.Event.ON_DESTROY) {
            // Removal happens before action, but action still receives the ON_DESTROY event.
            observer?.let { this.removeObserver(it) }
        }
        action(event)
    }
    this.addObserver(observer)
}

/**
 * Zero or negative input gets 12.dp added, input up to 16.dp gets 8.dp, anything larger is
 * returned unchanged; e.g. -5 returns -5 + 12.dp.
 */
fun addDpOffset(dp: Int): Int {
    return dp + when {
        dp <= 0 -> {
            12.dp(AppContextProvider.context)
        }
        dp <= 16.dp(AppContextProvider.context) -> {
            8.dp(AppContextProvider.context)
        }
        else -> {
            0
        }
    }
}

fun openAppSettings(context: Context) {
    val intent = Intent()
    intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
    intent.data = Uri.fromParts("package", context.packageName, null)
    context.startActivitySafely(intent)
}

/**
 * The Boolean in the result is true when the returned view is the activity window's own decor view
 * and false when a dialog window was chosen.
 */
fun Activity.findDecorView(
    showDialogChild: Boolean = true,
    findDialogWindow: Boolean = true
): ValuePair<ViewGroup, Boolean> {
    if (!findDialogWindow) {
        return ValuePair(window.decorView as ViewGroup, true)
    }
    var decorView = window.decorView
    if (this is FragmentActivity) {
        // Starts from the last top-level fragment that has a view and is both resumed and visible.
        val fragment = supportFragmentManager.fragments.toMutableList()
            .lastOrNull { it.view != null && it.isResumed && it.isVisible }
        if (fragment != null) {
            var parent: Fragment? = fragment
            var finalDialog: Fragment? = null
            // Walks down the child fragment managers, each time taking the last child with a view,
            // which also has to be a DialogFragment when showDialogChild is true; finalDialog ends
            // as the deepest match.
            while (parent != null) {
                parent = parent.childFragmentManager.fragments
                    .lastOrNull { (!showDialogChild || it is DialogFragment) && it.view != null }
                if (parent != null) {
                    finalDialog = parent
                }
            }
            // The deepest DialogFragment's window wins, then the top fragment's own dialog window,
            // and any missing dialog or window drops back to the activity decor view.
            decorView = when {
                finalDialog is DialogFragment -> {
                    finalDialog.dialog?.window?.decorView ?: window.decorView
                }
                fragment is DialogFragment -> {
                    fragment.dialog?.window?.decorView ?: window.decorView
                }
                else -> {
                    window.decorView
                }
            }
        }
    }
    return ValuePair(decorView as ViewGroup, decorView == window.decorView)
}

/**
 * @param isOtherPackage open the url in another app instead of this one
 */
fun openUrl(
    context: Context,
    url: String,
    isOtherPackage: Boolean = false,
    /// 是否使用WebView浏览内容
    useInlineWeb: Boolean = false
) {
    // An empty url does nothing.
    if (url.isEmpty()) {
        return
    }

    if (useInlineWeb) {
        WebBrowserActivity.open(context, url)
        return
    }

    val webpage = Uri.parse(url)
    val intent = Intent(Intent.ACTION_VIEW, webpage)
    if (!isOtherPackage) {
        // Without this extra the intent may go to another app, but it carries this app's id.
        intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.packageName)
    }
    try {
        if (url.startsWith("https://play.google.com/store")) {
            intent.setPackage(context.packageName)
        }
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        if (isOtherPackage) {
            val flags = PackageManager.MATCH_ALL
            // Lists every activity that can view the url, drops this app's own, and targets the
            // first remaining one explicitly; when none remain an error toast is shown.
            val appList = context.packageManager
                .queryIntentActivities(intent, flags)
            val webBrowserInfos = appList
                .filter { it.activityInfo.packageName != context.packageName }
            val webBrowserIntentList = webBrowserInfos.map {
                Intent(Intent.ACTION_VIEW).apply {
                    data = webpage
                    val activityInfo = it.activityInfo
                    val componentName = ComponentName(activityInfo.packageName, activityInfo.name)
                    setComponent(componentName)
                    if (context !is Activity) {
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                }
            }
            val resultIntent = webBrowserIntentList.firstOrNull()
            if (resultIntent != null) {
                context.startActivitySafely(resultIntent)
            } else {
                val tips = context.getString(R.string.common_error_state)
                AppToast.showErrorMessage(tips)
            }
        } else {
            context.startActivitySafely(intent)
        }
    } catch (th: Throwable) {
        unnamed.Logger.e(msg = "viewURL $url")
        unnamed.Logger.error(unnamed.Logger.DEFAULT_TAG, th)
    }
}

/**
 * just use on popup
 * @param dimAmount show dim amount background
 */
fun PopupWindow.setPopupDimAmount(dimAmount: Float = 0.3f) {
    // The popup's decor view and its layout params only exist once it is showing, hence the
    // precondition.
    if (!isShowing) {
        throw RuntimeException("should call after method show() or in onShowEnd()")
    }
    val rootView: View? = getPopupDecorView()
    if (rootView != null) {
        val lp = rootView.layoutParams as WindowManager.LayoutParams
        // A positive amount sets FLAG_DIM_BEHIND; zero or negative clears it, and updateViewLayout
        // applies the change to the live window.
        if (dimAmount > 0f) {
            lp.flags = lp.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
            lp.dimAmount = dimAmount
        } else {
            lp.flags = lp.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND.inv()
            lp.dimAmount = dimAmount
        }
        val wm = contentView.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        wm.updateViewLayout(rootView, lp)
    }
}

fun Lifecycle.doOnDestroy(action: () -> Unit) {
    // On an already destroyed lifecycle the action runs at once on the calling thread.
    if (this.currentState == Lifecycle.State.DESTROYED) {
        action()
    } else {
        if (isUiThread()) {
            observeDestroy(action)
        } else {
            // observers must be added on the main thread
            this.coroutineScope.launch {
                observeDestroy(action)
            }
        }
    }
}

private fun Lifecycle.observeDestroy(action: () -> Unit) {
    // Removes itself before running action, so action runs at most once.
    var onDestroy: LifecycleEventObserver? = null
    onDestroy = LifecycleEventObserver { owner, event ->
        if (event == Lifecycle.Event.ON_DESTROY) {
            onDestroy?.let {
                this.removeObserver(it)
            }
            action()
        }
    }
    this.addObserver(onDestroy)
}

fun Lifecycle.doOnPause(action: () -> Unit): LifecycleEventObserver? {
    // A destroyed lifecycle gets no observer and null back, so action never runs.
    if (this.currentState == Lifecycle.State.DESTROYED) {
        return null
    }
    var onPause: LifecycleEventObserver? = null
    // Stays registered until destroy, so action runs on every pause, unless the caller removes the
    // returned observer.
    onPause = LifecycleEventObserver { owner, event ->
        if (event == Lifecycle.Event.ON_PAUSE) {
            action()
        } else if (event == Lifecycle.Event.ON_DESTROY) {
            onPause?.let {
                this.removeObserver(it)
            }
        }
    }
    this.addObserver(onPause)
    return onPause
}

fun Lifecycle.doOnResume(
    /**
     * run [action] only once; if already resumed it runs right away and no observer is added
     */
    isOnce: Boolean = false,
    action: () -> Unit
): LifecycleEventObserver? {
    // A destroyed lifecycle gets no observer and null back.
    if (this.currentState == Lifecycle.State.DESTROYED) {
        return null
    }
    // When already resumed and not once, an observer is still added; addObserver catches a new
    // observer up to the current state, so ON_RESUME arrives right away and again on every later
    // resume.
    if (this.currentState == Lifecycle.State.RESUMED) {
        //只需执行一次
        if (isOnce) {
            action()
            return null
        }
    }
    var onResume: LifecycleEventObserver? = null
    onResume = LifecycleEventObserver { owner, event ->
        if (event == Lifecycle.Event.ON_RESUME) {
            action()
            // With isOnce the observer removes itself after the first resume it sees.
            if (isOnce) {
                onResume?.let {
                    this.removeObserver(it)
                }
            }
        } else if (event == Lifecycle.Event.ON_DESTROY) {
            onResume?.let { this.removeObserver(it) }
        }
    }
    this.addObserver(onResume)
    return onResume
}

/**
 * Returns nothing, so the observer can be removed only by ON_DESTROY or, with isOnce, after the
 * first ON_START; if already started, the catch-up on addObserver delivers ON_START at once.
 */
fun Lifecycle.doOnStart(isOnce: Boolean = false, action: () -> Unit) {
    if (this.currentState == Lifecycle.State.DESTROYED) {
        return
    }
    var onStart: LifecycleEventObserver? = null
    onStart = LifecycleEventObserver { _, event ->
        when (event) {
            Lifecycle.Event.ON_START -> {
                action()
                if (isOnce) {
                    onStart?.let {
                        this.removeObserver(it)
                    }
                }
            }
            Lifecycle.Event.ON_DESTROY -> {
                onStart?.let {
                    this.removeObserver(it)
                }
            }
            else -> {
            }
        }
    }
    this.addObserver(onStart)
}

/**
 * A null intent is ignored; exceptions from startActivity propagate to the caller, which openUrl
 * catches.
 */
fun Context.startActivitySafely(intent: Intent?) {
    Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
    intent ?: return
    startActivity(intent)
}

/**
 * Unwraps ContextWrapper layers until an Activity is found; an application context or any
 * non-wrapper context ends with null.
 */
fun Context.findActivity(): Activity? {
    var tempContext = this
    while (tempContext is ContextWrapper) {
        if (tempContext is Activity) {
            return tempContext
        }
        tempContext = tempContext.baseContext
    }
    return null
}

/**
 * Lowercase language of the app configuration's first locale, or an empty string when it cannot be
 * read.
 */
fun getLanguageCode(): String = runCatching {
    ConfigurationCompat.getLocales(AppContextProvider.context.resources.configuration).get(0)
        ?.language
        ?.lowercase(Locale.ROOT)
}.getOrNull().orEmpty()

/**
 * Falls back to Locale.getDefault() when the configuration has no first locale or reading it
 * throws.
 */
val appLocale: Locale
    get() = runCatching {
        ConfigurationCompat.getLocales(AppContextProvider.context.resources.configuration).get(0)
    }.getOrNull() ?: Locale.getDefault()

fun Int.toColorStateList(): ColorStateList {
    return ColorStateList.valueOf(this)
}

/**
 * With no background the content's parent is taken as the popup root, with a background one level
 * higher; a null parent or a failed cast gives null.
 */
fun PopupWindow.getPopupDecorView(): View? {
    return try {
        if (background == null) {
            (contentView.parent as View)
        } else {
            (contentView.parent.parent as View)
        }
    } catch (e: Exception) {
        null
    }
}

fun Context.getScreenMinSize(): Int = resources.displayMetrics.run {
    min(widthPixels, heightPixels)
}


fun getResourceUri(int: Int): Uri {
    val resources = AppContextProvider.context.resources
    return Uri.parse(
        ContentResolver.SCHEME_ANDROID_RESOURCE +
                "://" + resources.getResourcePackageName(int)
                + '/' + resources.getResourceTypeName(int) + '/' + int
    )
}

/**
 * Width then height of the image file at [path], read from its header without decoding pixels.
 */
fun getImageWidthAndHeight(path: String): kotlin.Pair<Int, Int> {
    val options = android.graphics.BitmapFactory.Options().apply { inJustDecodeBounds = true }
    // The returned bitmap is ignored; if the file cannot be decoded both values come back as -1.
    android.graphics.BitmapFactory.decodeFile(path, options)
    return options.outWidth to options.outHeight
}

/**
 * Opens [link] in the app when it is an app or site link, otherwise in a browser.
 */
fun openLink(context: Context, link: String) {
    // Only a link the router does not accept goes to openUrl, with its defaults.
    if (!pdb.app.base.router.Router.tryRoute(link)) {
        openUrl(context, link)
    }
}

/** Lays the activity out edge to edge under transparent system bars. */
fun Activity.setupWindow() {
    // setWindowNavBarColor also turns off decor fitting; icons are set last so they match the
    // transparent bars.
    WindowCompat.setDecorFitsSystemWindows(window, false)
    window.statusBarColor = Color.TRANSPARENT
    window.setWindowNavBarColor(Color.TRANSPARENT)
    setStatusBarLight()
}

/** Dark status-bar icons in light mode, light icons in dark mode. */
fun Activity.setStatusBarLight() {
    // Light-status-bar appearance means dark icons, so it is the inverse of night mode.
    WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightStatusBars = !isDarkMode()
}

/** A transparent status bar whose icons follow the night mode. */
fun Activity.setStatusBarStyle() {
    window.statusBarColor = Color.TRANSPARENT
    setStatusBarLight()
}

/**
 * The helpers above, for callers that reach them through AppUtils.
 */
object AppUtils {

    @JvmStatic
    val screenWidth: Int
        /**
         * Renamed because the default JVM getter getScreenWidth would clash with the
         * getScreenWidth function below.
         */
        @JvmName("screenWidthValue") get() = unnamed.screenWidth

    @JvmStatic
    val screenHeight: Int
        /**
         * Renamed for the same clash, with getScreenHeight.
         */
        @JvmName("screenHeightValue") get() = unnamed.screenHeight

    @JvmStatic
    fun getScreenWidth(): Int = unnamed.screenWidth

    @JvmStatic
    fun getScreenHeight(): Int = unnamed.screenHeight

    @JvmStatic
    val isMainThread: Boolean
        get() = unnamed.isMainThread

    @JvmStatic
    val locale: Locale
        get() = appLocale

    @JvmStatic
    val languageCode: String
        /**
         * Renamed so the getter does not clash with getLanguageCode below.
         */
        @JvmName("languageCodeValue") get() = unnamed.getLanguageCode()

    @JvmStatic
    fun getLanguageCode(): String = unnamed.getLanguageCode()

    @JvmStatic
    fun getLocaleCountry(): String = localeCountry

    @JvmStatic
    fun toFlagEmoji(countryCode: String): String = unnamed.toFlagEmoji(countryCode)

    @JvmStatic
    fun isDarkMode(context: Context): Boolean = context.isDarkMode()

    @JvmStatic
    fun hasPermission(context: Context, permission: String): Boolean = context.hasPermission(permission)

    @JvmStatic
    fun getScreenMinSize(context: Context): Int = context.getScreenMinSize()

    @JvmStatic
    fun getResourceUri(id: Int): Uri = unnamed.getResourceUri(id)

    @JvmStatic
    fun findActivity(context: Context): Activity? = context.findActivity()

    @JvmStatic
    fun addDpOffset(dp: Int): Int = unnamed.addDpOffset(dp)

    @JvmStatic
    fun toColorStateList(color: Int): ColorStateList = color.toColorStateList()

    @JvmStatic
    fun getImageWidthAndHeight(path: String): kotlin.Pair<Int, Int> = unnamed.getImageWidthAndHeight(path)

    @JvmStatic
    fun openAppSettings(context: Context) = unnamed.openAppSettings(context)

    /**
     * JvmOverloads gives Java callers overloads for the defaulted flags.
     */
    @JvmStatic
    @JvmOverloads
    fun openUrl(context: Context, url: String, isOtherPackage: Boolean = false, useInlineWeb: Boolean = false) =
        unnamed.openUrl(context, url, isOtherPackage, useInlineWeb)

    @JvmStatic
    fun openLink(context: Context, link: String) = unnamed.openLink(context, link)

    @JvmStatic
    @JvmOverloads
    fun setWindowNavBarColor(window: Window, @ColorInt color: Int = Color.TRANSPARENT) = window.setWindowNavBarColor(color)

    @JvmStatic
    @JvmOverloads
    fun setActivityNavBarColor(activity: Activity, @ColorInt color: Int = Color.TRANSPARENT) = activity.setActivityNavBarColor(color)

    @JvmStatic
    fun setupWindow(activity: Activity) = activity.setupWindow()

    @JvmStatic
    fun setStatusBarLight(activity: Activity) = activity.setStatusBarLight()

    @JvmStatic
    fun setStatusBarStyle(activity: Activity) = activity.setStatusBarStyle()

    /**
     * isOnce has no default here, so Java callers pass it explicitly.
     */
    @JvmStatic
    fun doOnStart(lifecycle: Lifecycle, isOnce: Boolean, action: () -> Unit) = lifecycle.doOnStart(isOnce, action)

    @JvmStatic
    fun doOnResume(lifecycle: Lifecycle, isOnce: Boolean, action: () -> Unit) = lifecycle.doOnResume(isOnce, action)

    @JvmStatic
    fun doOnDestroy(lifecycle: Lifecycle, action: () -> Unit) = lifecycle.doOnDestroy(action)
}
/**
 * Same check as isMainThread; doOnDestroy uses it to decide whether to register directly or
 * through the coroutine scope.
 */
fun isUiThread(): Boolean = isMainThread
