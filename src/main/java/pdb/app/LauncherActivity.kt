/*
 * Entry activity that shows the splash screen, reports any error code passed in the codee extra
 * and resolves a deep link from the launch intent. It then sends the user either to the home
 * screen or to login, and finishes. resolveDeepLink feeds onCreate, which passes the link on as
 * the deeplinkUrl extra or routes it directly.
 */
package pdb.app

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.core.net.toUri
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import pdb.app.base.router.Router
import pdb.app.base.ui.BaseActivity
import pdb.app.common.UserContext
import pdb.app.login.LoginActivity
import pdb.app.network.bean.Error
import unnamed.AppPreferences
import unnamed.CmsManager
import unnamed.Logger3
import unnamed.getNotificationLink
import unnamed.handleError
import unnamed.isFromLocalNotification

class LauncherActivity : BaseActivity() {

    /**
     * Checks sources in a fixed order and returns the first hit: the jumpURL extra, then a local
     * notification's link, then VIEW intent data whose host is one of two site hosts or whose
     * scheme is pdb. Anything else yields null.
     */
    fun resolveDeepLink(): Uri? {
        intent.extras?.let { extras ->
            extras.keySet().forEach { key ->
                Logger3.debug {
                    "Intent key: $key"
                }
            }
            extras.getString("jumpURL")?.let {
                return it.toUri()
            }
        }
        // 启动有两种：VIEW / local notification
        if (intent.isFromLocalNotification()) {
            return intent.getNotificationLink()
        }

        intent.data?.let { data ->
            Logger3.d("Link", "patchDeepLinkIfNeed $data -> ${data.host}")
            if (intent.action == Intent.ACTION_VIEW
                && (data.host == "www.main-site.example" || data.host == "www.alt-site.example" || data.scheme == "pdb")
            ) {
                return data
            }
        }
        return null
    }

    fun launchHome(deepLink: Uri?) {
        val intent = Intent(this, HomeActivity::class.java).apply {
            deepLink?.let { putExtra("deeplinkUrl", deepLink) }
        }
        startActivity(intent)
    }

    fun launchHomeAndFinish(savedInstanceState: Bundle?, deepLink: Uri?) {
        launchHome(deepLink)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The AndroidX splash screen has to be installed before super.onCreate.
        installSplashScreen()

        super.onCreate(savedInstanceState)
        intent.getStringExtra("codee")?.let {
            handleError(CmsManager.toErrorMessage(Error(it)))
        }

        val deepLink = resolveDeepLink()

        if (UserContext.hasStoredCredentials() && UserContext.isLoggedIn()) {
            // When home is already running, the link is routed into it instead of starting another
            // home activity.
            if (deepLink != null && HomeActivity.isRunning()) {
                Router.tryRoute(deepLink)
                finish()
            } else {
                // requireNotNull throws if no user_id was stored, even after the credential and
                // login checks have passed.
                UserContext.switchUser(
                    requireNotNull(AppPreferences.getString("user_id")),
                    AppPreferences.getString("user_name")
                )
                launchHomeAndFinish(savedInstanceState, deepLink)
            }
        } else {
            // Logs a synthetic exception so the login state that caused the redirect to login is
            // recorded.
            Logger3.error(
                throwable = RuntimeException("Launcher to login: isLogin=${UserContext.hasStoredCredentials()}, uid=${UserContext.getCurrentUserId()}, isFakeLogout=${UserContext.isFakeLogout}")
            )
            val intent = Intent(this, LoginActivity::class.java)
            deepLink?.let { intent.putExtra("deeplinkUrl", it) }
            startActivity(intent)
            finish()
        }
    }
}
