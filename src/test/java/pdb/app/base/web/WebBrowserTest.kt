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
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import pdb.app.base.router.Router
import pdb.app.profilebase.post.PostCommentDetailActivity
import unnamed.ApiProvider

/** K7: a web page opens in the in-app browser with the user's access token set as its cookie; Router's links fall back to it. */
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
}
