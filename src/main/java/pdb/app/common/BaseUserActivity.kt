/*
 * Base activity for screens that need a signed-in user. onCreate probes UserContext for a username
 * and hands over to the subclass's onUserReady only if that call does not throw. Any exception
 * instead logs, clears stored login data, tracks the event and routes to login, and onUserReady is
 * not called.
 */
package pdb.app.common

import android.os.Bundle
import pdb.app.base.router.Router
import pdb.app.base.ui.BaseActivity
import unnamed.Logger
import unnamed.trackEvent

abstract class BaseUserActivity(
    private val fragmentContainer: Boolean = false,
    private val immersion: Boolean = true,
    private val inverseDarkStatusBar: Boolean = false,
    private val forceLightStatusBar: Boolean? = null,
    private val showNavBannerAd: Boolean = false,
) : BaseActivity(fragmentContainer, immersion, inverseDarkStatusBar, forceLightStatusBar, showNavBannerAd) {

    /**
     * Re-read from UserContext.current() on each access rather than cached.
     */
    val userContext get() = UserContext.current()

    abstract fun onUserReady(savedInstanceState: Bundle?)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        kotlin.runCatching { userContext.getUsername() }.onFailure { e ->
            Logger.i("Base", "onCreate require userContext failed")
            UserContext.clearLoginData()
            trackEvent("restLoginByAuth")
            Router.toLogin()
        }.onSuccess {
            onUserReady(savedInstanceState)
        }
    }
}
