package pdb.app.common

import pdb.app.AppTest
import pdb.app.Start
import androidx.fragment.app.FragmentActivity
import kotlinx.coroutines.flow.last
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.annotation.Config
import pdb.app.ActivityUpdateCheck
import pdb.app.common.update.AppUpdateSheet
import pdb.app.common.update.UpdateConfigHolder
import unnamed.CmsManager

/** A7: an update the CMS configs force (this build 1289 is older) is offered when an activity resumes. */
class AppUpdatePromptTest : AppTest() {

    @Test
    fun forcedUpdateFromConfigsShowsTheUpdateSheet() {
        val app = Start.storage(server)
        server.store.appUpdateConfig = mapOf("ForceUpdateContent" to "Please update", "forceUpdateVersion" to 1300,
            "minDisplayInterval" to 60, "optionalUpdateContent" to "", "optionalUpdateVersion" to 1300, "title" to "2.46.0",
            "updateActionURL" to "https://play.google.com/store/apps/details?id=pdb.app")

        val configs = runBlocking { CmsManager.loadUserConfigs("u1", ignoreCache = true).last() }
        UpdateConfigHolder.update(configs.appUpdateConfig!!)
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        ActivityUpdateCheck(activity)
        activity.supportFragmentManager.executePendingTransactions()

        assertNotNull(activity.supportFragmentManager.findFragmentByTag(AppUpdateSheet::class.java.simpleName))
    }
}
