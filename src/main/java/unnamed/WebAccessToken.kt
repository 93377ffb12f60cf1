package unnamed

import android.webkit.CookieManager
import android.webkit.WebView

/** Hands the signed-in user's access token to the hybrid web pages as a cookie. */
object WebAccessToken {
    fun getAccessToken(): String? = ApiProvider.accessToken

    /** Sets the cookie `access_token=<token>` for [url], then runs [onDone]. */
    fun injectAccessTokenToCookie(webView: WebView, url: String, onDone: () -> Unit) {
        val cookies = CookieManager.getInstance()
        cookies.setAcceptCookie(true)
        cookies.setAcceptThirdPartyCookies(webView, true)
        cookies.setCookie(url, "access_token=${getAccessToken().orEmpty()}") {
            cookies.flush()
            onDone()
        }
    }
}
