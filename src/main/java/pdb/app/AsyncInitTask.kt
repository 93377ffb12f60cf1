/*
 * Background startup work launched from App.onCreate. WebView settings are applied inside
 * runCatching, so a failure there is only reported through onError. The task then starts ads setup
 * on Dispatchers.Default and waits for it, so the pending router URI is retried only after ads
 * setup finishes. Finally it logs the total time.
 */
package pdb.app

import android.os.Build
import android.webkit.WebView

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

import pdb.app.base.router.Router

import unnamed.AppLogger
import unnamed.onError

class AsyncInitTask(private val processName: String?, private val app: App) :
    suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val startTime = System.currentTimeMillis()
        runCatching {
            if ("googlePlay".equals("canary", ignoreCase = true)) {
                WebView.setWebContentsDebuggingEnabled(true)
            }
            // Separate WebView data directory for secondary processes
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && !processName.isNullOrEmpty() && app.packageName != processName) {
                WebView.setDataDirectorySuffix(processName)
            }
        }.onFailure {
            it.onError()
        }
        val mobileAdsInitTask = scope.async(Dispatchers.Default, block = MobileAdsInitTask())
        mobileAdsInitTask.await()
        // Runs only after await returns, that is, after MobileAdsInitTask has finished.
        Router.retryLatestPendingUri()
        val cost = System.currentTimeMillis() - startTime
        AppLogger.info(msg = "Async init cost = $cost")
    }
}
