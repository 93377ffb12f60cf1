/*
 * Hosts the app setting fragment and acts on results returned under request code 911. Result 912
 * clears local login and analytics data, logs out on the server, deletes cached responses, routes
 * to login and ends the process two seconds later. Result 1010 opens the AppLovin mediation
 * debugger, and any other code does nothing.
 */
package pdb.app.user.appsetting

import android.content.Intent
import android.os.Bundle
import com.applovin.sdk.AppLovinSdk
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pdb.app.base.R
import pdb.app.base.common.Cache
import pdb.app.base.router.Router
import pdb.app.base.toast.AppToast
import pdb.app.base.toast.showWarningMessage
import pdb.app.common.BaseUserActivity
import pdb.app.common.UserContext
import unnamed.Analytics2
import unnamed.ApiProvider
import unnamed.AppContextProvider
import unnamed.addFragment
import unnamed.ResponseApi
import kotlin.system.exitProcess

class AppSettingActivity : BaseUserActivity(fragmentContainer = true) {
    override fun onUserReady(savedInstanceState: Bundle?) {
        // The fragment is added only once the user is ready, not in onCreate.
        addFragment(AppSettingFragment())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // request 911: result 912 clears data and restarts, result 1010 opens the mediation debugger
        if (requestCode == 911) {
            if (resultCode == 912) {
                // Local data is cleared on the main thread before the background cleanup starts.
                UserContext.clearLoginData()
                Analytics2.storage().clearAll()
                AppToast.showWarningMessage("For tweak had been Changed, some config data will be clear, please kill and restart app !!! Or auto kill app after 2s !!!")
                // GlobalScope keeps the cleanup and exit running after this activity is left for
                // the login screen.
                GlobalScope.launch {
                    try {
                        withContext(Dispatchers.IO) {
                            // runCatching stops a failed logout from skipping the cache delete,
                            // and the outer catch covers the delete, so navigation and exit still
                            // run.
                            runCatching { ApiProvider.retrofit().create(ResponseApi::class.java).logout() }
                            Cache.run { Cache.Type.RESPONSE.deleteAll() }
                        }
                    } catch (ex: Throwable) {
                        // ignore error
                    }
                    Router.toLogin()
                    // The pause leaves time for the toast's promised two seconds before the
                    // process ends.
                    delay(2000L)
                    exitProcess(0)
                }
            } else if (resultCode == 1010) {
                AppLovinSdk.getInstance(AppContextProvider.context()).showMediationDebugger()
            }
        }
    }
}
