package pdb.app.base.web

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Vibrator
import com.google.firebase.analytics.FirebaseAnalytics
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import android.view.View
import android.widget.RelativeLayout
import org.robolectric.shadows.ShadowDialog
import pdb.app.AppTest
import pdb.app.Start
import android.content.ContentUris
import android.content.Intent
import android.graphics.Bitmap
import android.provider.MediaStore
import android.util.Base64
import java.io.ByteArrayOutputStream
import android.os.Looper
import android.webkit.CookieManager
import android.webkit.WebView
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import pdb.app.base.common.ActivityCallBack
import android.widget.TextView
import pdb.app.Screen
import pdb.app.base.toast.AppToast
import pdb.app.base.toast.SundayToastView
import pdb.app.base.router.Router
import pdb.app.base.wigets.RouterURLSpan
import pdb.app.profilebase.post.PostCommentDetailActivity
import unnamed.ApiProvider

/**
 * A web page opens in the in-app browser with the user's access token set as its cookie; Router's links fall back to
 * it; the page's bridge messages show a toast, open an app route (one without its link does nothing), share the page's
 * text through the system's share sheet and save the page's image to the album, show an alert whose tapped button and
 * ask for the device info whose answer go back to the page, hide the share button and footer, show and dismiss a
 * loading dialog, vibrate and log an analytics event.
 */
@Config(shadows = [AnalyticsShadow::class])
class WebBrowserTest : AppTest() {

    @Before
    fun setUp() {
        Start.storage(server)
    }

    @Test
    fun opensThePageWithTheAccessTokenCookie() {
        ApiProvider.accessToken = "token-123"
        val url = server.baseUrl.trimEnd('/') + "/s/user/u1"
        val intent = Intent(ApplicationProvider.getApplicationContext(), WebBrowserActivity::class.java).putExtra("Url", url)
        val activity = Robolectric.buildActivity(WebBrowserActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(CookieManager.getInstance().getCookie(url).orEmpty().contains("access_token=token-123"))
        val webView = activity.window.decorView.findViewById<WebView>(pdb.app.base.R.id.webView)
        assertEquals(url, shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun deepLinkOpensItsScreenAndAnUnknownLinkFallsBackToTheBrowser() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        assertTrue(Router.tryRoute("pdb://app/post/p1"))
        val post = shadowOf(app).nextStartedActivity
        assertEquals(PostCommentDetailActivity::class.java.name, post.component!!.className)
        assertEquals("p1", post.getStringExtra("postId"))

        val unknown = "https://www.main-site.example/no/such/page"
        assertTrue(Router.tryRoute(unknown))
        val web = shadowOf(app).nextStartedActivity
        assertEquals(WebBrowserActivity::class.java.name, web.component!!.className)
        assertEquals(unknown, web.getStringExtra("Url"))
    }

    @Test
    fun theSitesBareAddressOpensOnlyInTheInAppBrowser() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val home = "https://www.main-site.example"
        // A link to it in a text: the router takes the tap, or the link opens in the system's browser too.
        RouterURLSpan(home).onClick(TextView(activity))
        val web = shadowOf(app).nextStartedActivity
        assertEquals(WebBrowserActivity::class.java.name, web.component?.className)
        assertEquals(home, web.getStringExtra("Url"))
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun thePageShowsAToastAndOpensAnAppRouteThroughTheBridge() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val browser = openHelpPage(app)
        val webView = browser.findViewById<WebView>(pdb.app.base.R.id.webView)

        val uncaught = mutableListOf<String>()
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> uncaught += e.toString() }
        try {
            pageSends(webView, "ready") // a message that isn't JSON is let go
            Start.idle()
        } finally {
            Thread.currentThread().uncaughtExceptionHandler = null
        }
        assertEquals(emptyList<String>(), uncaught)
        pageSends(webView, """{"type":"pdb_toast","payload":{"title":"Saved to your list","type":"success"}}""")
        Start.until("the page's toast") {
            (shadowOf(app).latestPopupWindow?.contentView as? SundayToastView)?.let { toast ->
                Screen.views(toast).any { it is TextView && it.text.toString() == "Saved to your list" }
            } == true
        }

        pageSends(webView, """{"type":"pdb_route","payload":{}}""")
        Start.idle()
        assertNull(shadowOf(app).nextStartedActivity)
        pageSends(webView, """{"type":"pdb_route","payload":{"routerUrl":"pdb://app/post/t1"}}""")
        Start.until("the post's route") { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals(PostCommentDetailActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        pageSends(webView, """{"type":"share_content","payload":{"type":"link","title":"Invite","content":"Join me at pdb"}}""")
        Start.until("the share sheet") { shadowOf(app).peekNextStartedActivity() != null }
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("Join me at pdb", (chooser.getParcelableExtra(Intent.EXTRA_INTENT) as Intent?)!!.getStringExtra(Intent.EXTRA_TEXT))

        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val base64 = Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP)
        // The album's entry, as the media store would give it.
        val album = ByteArrayOutputStream()
        shadowOf(app.contentResolver).apply { setNextDatabaseIdForInserts(1); registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), album) }
        pageSends(webView, """{"type":"save_image_to_album","payload":{"mineType":"image/png","base64":"$base64"}}""")
        val names = { shadowOf(app.contentResolver).insertStatements.mapNotNull { it.contentValues.getAsString(MediaStore.Images.Media.DISPLAY_NAME) } }
        Start.until("the page's image in the album") { names().any { it.startsWith("PDB_") && it.endsWith(".png") } && album.size() > 8 }
        assertEquals("\u0089PNG", String(album.toByteArray().copyOf(4), Charsets.ISO_8859_1))

        browser.finish()
    }

    @Test
    fun thePagesAlertAndDeviceInfoAreAnsweredThroughTheBridge() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val browser = openHelpPage(app)
        val webView = browser.findViewById<WebView>(pdb.app.base.R.id.webView)

        pageSends(webView, """{"type":"pdb_alert","payload":{"content":"An alert without its title"}}""")
        Start.idle()
        assertNull(ShadowDialog.getLatestDialog())
        pageSends(webView, """{"type":"pdb_alert","payload":{"title":"Leave the quiz?","content":"Your answers are lost",
            "buttons":[{"id":"stay","text":"Stay"},{"id":"leave","text":"Leave"}]}}""", "c1")
        Start.until("the page's alert") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val alert = Screen.views(ShadowDialog.getLatestDialog().window!!.decorView).filterIsInstance<TextView>()
        assertTrue(alert.any { it.text.toString() == "Leave the quiz?" } && alert.any { it.text.toString() == "Your answers are lost" })
        alert.single { it.text.toString() == "Leave" }.performClick()
        Start.until("the page's answer") { pageGot(webView, "c1")?.contains("\"buttonId\":\"leave\"") == true }
        assertTrue(pageGot(webView, "c1")!!.contains("\"type\":\"pdb_alert_confirm\""))
        assertTrue(!ShadowDialog.getLatestDialog().isShowing)

        pageSends(webView, """{"type":"pdb_get_device_info","payload":{}}""", "c2")
        Start.until("the device info") { pageGot(webView, "c2") != null }
        val info = pageGot(webView, "c2")!!
        assertTrue(info, info.contains("\"type\":\"pdb_device_info\"") && info.contains("\"deviceId\":\"token-123\"") && info.contains("\"language\":\""))
        browser.finish()
    }

    @Test
    fun thePageSetsUpItsScreenShowsLoadingVibratesAndTracksAnEvent() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        AnalyticsShadow.events.clear()
        val browser = openHelpPage(app)
        val webView = browser.findViewById<WebView>(pdb.app.base.R.id.webView)
        val footer = browser.findViewById<View>(pdb.app.base.R.id.bottomBar)
        assertEquals(View.VISIBLE, footer.visibility)

        pageSends(webView, """{"type":"pdb_web_config","payload":{"disableShare":true,"disableFooter":true}}""")
        Start.until("the page's config") { footer.visibility == View.GONE }
        assertEquals(pdb.app.base.R.id.appTopBar, (webView.layoutParams as RelativeLayout.LayoutParams).getRule(RelativeLayout.BELOW))
        assertEquals(View.GONE, browser.findViewById<View>(pdb.app.base.R.id.appTopBarShare).visibility)

        pageSends(webView, """{"type":"pdb_dialog","payload":{"type":"loading","content":"Checking your answers"}}""")
        Start.until("the loading dialog") {
            ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { d -> Screen.views(d.window!!.decorView).any { it is TextView && it.text.toString() == "Checking your answers" } } == true
        }
        pageSends(webView, """{"type":"pdb_dialog","payload":{"type":"dismiss"}}""")
        Start.until("the loading dialog gone") { !ShadowDialog.getLatestDialog().isShowing }

        pageSends(webView, """{"type":"pdb_vibrate","payload":{"timings":[0,100,50,200]}}""")
        val vibrator = shadowOf(app.getSystemService(Vibrator::class.java))
        Start.until("the vibration") { vibrator.pattern?.toList() == listOf(0L, 100L, 50L, 200L) }

        pageSends(webView, """{"type":"send_track_event","payload":{"name":"quiz_finished","params":{"quiz":"mbti"}}}""")
        Start.until("the tracked event") { AnalyticsShadow.events.any { it.first == "quiz_finished" && it.second?.getString("quiz") == "mbti" } }
        browser.finish()
    }

    /** The user, signed in with token-123, follows a link to the site's help page: it opens in the in-app browser, its page loading. */
    private fun openHelpPage(app: Application): Activity {
        app.registerActivityLifecycleCallbacks(ActivityCallBack()) // as App does: routes read the activity on screen
        AppToast.init(app) // as App does: toasts show on the resumed activity
        ApiProvider.accessToken = "token-123"
        assertTrue(Router.tryRoute("https://www.main-site.example/help"))
        val browser = Start.launch(shadowOf(app).nextStartedActivity)
        assertTrue(browser is WebBrowserActivity)
        val webView = browser.findViewById<WebView>(pdb.app.base.R.id.webView)
        Start.until("the page loading") { shadowOf(webView).lastLoadedUrl != null }
        return browser
    }

    /** What the page's script does: a message to the app's "PDBHybrid" handler through the bridge's port, its answer awaited under [callId]. */
    private fun pageSends(webView: WebView, message: String, callId: String = "") {
        val port = shadowOf(webView).getJavascriptInterface("BridgeNativePort")
        port.javaClass.getMethod("send", String::class.java, String::class.java, String::class.java).apply { isAccessible = true }
            .invoke(port, "PDBHybrid", message, callId)
    }

    /** The app's answer to the page's call [callId], as the bridge hands it to the page's script (unquoted), or null. */
    private fun pageGot(webView: WebView, callId: String): String? =
        shadowOf(webView).lastEvaluatedJavascript?.replace("\\\"", "\"")?.takeIf { it.contains("_answer(\"$callId\"") }
}

/** The events the app hands to Firebase Analytics, which sends none here (its measurement service isn't in the app under test). */
@Implements(FirebaseAnalytics::class)
class AnalyticsShadow {
    @Implementation
    fun logEvent(name: String, params: Bundle?) {
        events += name to params
    }

    companion object {
        val events = mutableListOf<Pair<String, Bundle?>>()
    }
}
