package pdb.app.base.web

import android.app.Application
import pdb.app.AppTest
import pdb.app.Start
import android.content.Intent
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
import pdb.app.profilebase.post.PostCommentDetailActivity
import unnamed.ApiProvider

/**
 * K7: a web page opens in the in-app browser with the user's access token set as its cookie; Router's links fall back to
 * it; the page's bridge messages show a toast and open an app route (one without its link does nothing).
 */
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
    fun thePageShowsAToastAndOpensAnAppRouteThroughTheBridge() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        app.registerActivityLifecycleCallbacks(ActivityCallBack()) // as App does: routes read the activity on screen
        AppToast.init(app) // as App does: toasts show on the resumed activity
        ApiProvider.accessToken = "token-123"
        assertTrue(Router.tryRoute("https://www.main-site.example/help"))
        val browser = Start.launch(shadowOf(app).nextStartedActivity)
        assertTrue(browser is WebBrowserActivity)
        val webView = browser.findViewById<WebView>(pdb.app.base.R.id.webView)
        Start.until("the page loading") { shadowOf(webView).lastLoadedUrl != null }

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

        browser.finish()
    }

    /** What the page's script does: a message to the app's "PDBHybrid" handler through the bridge's port. */
    private fun pageSends(webView: WebView, message: String) {
        val port = shadowOf(webView).getJavascriptInterface("BridgeNativePort")
        port.javaClass.getMethod("send", String::class.java, String::class.java, String::class.java).apply { isAccessible = true }
            .invoke(port, "PDBHybrid", message, "")
    }
}
