/*
 * AppUpdateChecker first stores a config with update() and then calls checkAppUpdate(). That call
 * compares the stored config with the installed version code and shows AppUpdateSheet on the
 * activity's FragmentManager. Before any update() call, and on an activity that is not a
 * FragmentActivity, it does nothing.
 */
package pdb.app.common.update

import android.app.Activity
import android.os.Build
import androidx.fragment.app.FragmentActivity
import pdb.app.network.AppUpdateConfig
import unnamed.Analytics2

/**
 * Keeps the latest app-update config and offers the update on an activity: a forced update while
 * this build is older than forceUpdateVersion, else an optional one while it is older than
 * optionalUpdateVersion, shown again only after minDisplayInterval minutes.
 */
object UpdateConfigHolder {

    @Volatile
    private var config: AppUpdateConfig? = null

    fun update(config: AppUpdateConfig) {
        this.config = config
    }

    fun checkAppUpdate(activity: Activity) {
        val config = config ?: return
        val fm = (activity as? FragmentActivity)?.supportFragmentManager ?: return
        // Nothing is shown after state is saved, or while a fragment tagged with AppUpdateSheet's
        // simple name already exists.
        if (fm.isStateSaved || fm.findFragmentByTag(AppUpdateSheet::class.java.simpleName) != null) return
        val current = versionCodeOf(activity)
        // Example: with a current version of 120, forceUpdateVersion 118 and optionalUpdateVersion
        // 125, the optional update is offered. A current version of 117 gets the forced one, and
        // 125 or more returns without showing anything.
        val update = when {
            current < config.forceUpdateVersion -> AndroidAppUpdate(
                versionCode = config.forceUpdateVersion,
                changeLog = config.ForceUpdateContent,
                title = config.title,
                targetUrl = config.updateActionURL,
                isForce = true,
                isInternal = false,
                displayGapMin = 0,
                appLogo = config.appLogo,
            )
            current < config.optionalUpdateVersion -> AndroidAppUpdate(
                versionCode = config.optionalUpdateVersion,
                changeLog = config.optionalUpdateContent,
                title = config.title,
                targetUrl = config.updateActionURL,
                isForce = false,
                isInternal = false,
                displayGapMin = config.minDisplayInterval.toLong(),
                appLogo = config.appLogo,
            )
            else -> return
        }
        if (!update.isForce) {
            // AppUpdateSheet records when it was last shown.
            val lastShown = Analytics2.getLong("appUpdateShowedTime")
            // With minDisplayInterval 30 the gap is 1,800,000 ms, so a sheet last shown 10 minutes
            // ago blocks this one. Forced updates skip this check.
            if (System.currentTimeMillis() - lastShown < update.displayGapMin * 60_000L) return
        }
        AppUpdateSheet.show(fm, update)
    }

    private fun versionCodeOf(activity: Activity): Long {
        val info = activity.packageManager.getPackageInfo(activity.packageName, 0)
        // longVersionCode exists from API 28; older devices fall back to the deprecated int field.
        @Suppress("DEPRECATION")
        return if (Build.VERSION.SDK_INT >= 28) info.longVersionCode else info.versionCode.toLong()
    }
}
