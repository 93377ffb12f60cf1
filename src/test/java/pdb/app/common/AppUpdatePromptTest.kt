package pdb.app.common

import android.app.Application
import pdb.app.Start
import androidx.fragment.app.FragmentActivity
import kotlinx.coroutines.flow.last
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import pdb.app.ActivityUpdateCheck
import pdb.app.common.update.AppUpdateSheet
import pdb.app.common.update.UpdateConfigHolder
import stubserver.StubServer
import unnamed.CmsManager

/** A7: an update the CMS configs force (this build 1289 is older) is offered when an activity resumes. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AppUpdatePromptTest {

    @get:Rule
    val server = StubServer()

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
