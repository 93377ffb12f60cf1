package pdb.app.base.web

import android.app.Application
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
import pdb.app.profilebase.post.PostCommentDetailActivity
import unnamed.ApiProvider

/**
 * K7: a web page opens in the in-app browser with the user's access token set as its cookie; Router's links fall back to
 * it; the page's bridge messages show a toast, open an app route (one without its link does nothing), share the page's
 * text through the system's share sheet and save the page's image to the album.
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

    /** What the page's script does: a message to the app's "PDBHybrid" handler through the bridge's port. */
    private fun pageSends(webView: WebView, message: String) {
        val port = shadowOf(webView).getJavascriptInterface("BridgeNativePort")
        port.javaClass.getMethod("send", String::class.java, String::class.java, String::class.java).apply { isAccessible = true }
            .invoke(port, "PDBHybrid", message, "")
    }
}
