/*
 * Startup task run on GlobalScope. It restores VIP state, the stored dark-mode choice and the
 * language, and times the language step. It then counts installs and updates by comparing the
 * stored version code with 1289. Last, it applies the language to ImManager on
 * Dispatchers.Default.
 */
package pdb.app

import androidx.appcompat.app.AppCompatDelegate

import com.google.firebase.Firebase
import com.google.firebase.crashlytics.crashlytics

import kotlin.system.measureTimeMillis

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import pdb.app.common.UserContext

import unnamed.AppEvents
import unnamed.AppLogger
import unnamed.AppPreferences
import unnamed.LanguageManager

class LanguageInitTask : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        UserContext.initializeIsVip()
        // With no stored choice, the night mode follows the system setting.
        AppCompatDelegate.setDefaultNightMode(
            AppPreferences.store().getInt("dark_mode", AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        )
        val languageCostMs = measureTimeMillis {
            LanguageManager.applyLanguage()
        }
        AppLogger.debug(msg = LanguageInitLogger(languageCostMs))

        // A stored version code below the current one means a fresh install or an update
        val storedVersionCode = AppPreferences.store().getInt("PDBAppVersionCode", 0)
        // Example: on a fresh install stored is 0, so 1289 > 0 records the event and stores 1289;
        // the next launch reads 1289 and skips the block.
        if (1289 > storedVersionCode) {
            val count = AppPreferences.store()
                .getInt("PDBAppUpdateInstallCount", 0)
            // Recorded as a non-fatal exception, so every install or update shows in Crashlytics
            // with its running count.
            Firebase.crashlytics.recordException(RuntimeException("New update or install, count = ${count}"))
            AppPreferences.store().putInt("PDBAppVersionCode", 1289)
            AppPreferences.store()
                .putInt("PDBAppUpdateInstallCount", count + 1)
            // The map pairs the old version code with the new one, for example 0 to 1289 on a
            // fresh install.
            AppEvents.trackNewUpdateInstall(mapOf(storedVersionCode to 1289))
        }
        withContext(Dispatchers.Default, LanguageApplyTask())
    }
}
