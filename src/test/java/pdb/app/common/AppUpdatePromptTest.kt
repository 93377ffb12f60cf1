/*
 * Seeds update configs on the stub server, signs in a new member and marks the intro as seen. It
 * then starts from the launcher and waits for the update sheet on home.
 */
package pdb.app.common

import android.content.Intent
import org.junit.Test
import org.robolectric.annotation.Config
import pdb.app.App
import pdb.app.AppTest
import pdb.app.HomeActivity
import pdb.app.LauncherActivity
import pdb.app.Start
import pdb.app.common.update.AppUpdateSheet
import unnamed.Analytics2

/** From the app's start: an update the CMS configs force (this build 1289 is older) is offered on the home screen. */
@Config(application = App::class)
class AppUpdatePromptTest : AppTest() {

    @Test
    fun forcedUpdateFromConfigsShowsTheUpdateSheet() {
        val app = Start.storage(server)
        // forceUpdateVersion 1300 is above this build's 1289, so the forced case applies.
        server.store.appUpdateConfig = mapOf("ForceUpdateContent" to "Please update", "forceUpdateVersion" to 1300,
            "minDisplayInterval" to 60, "optionalUpdateContent" to "", "optionalUpdateVersion" to 1300, "title" to "2.46.0",
            "updateActionURL" to "https://play.google.com/store/apps/details?id=pdb.app")
        Start.member(server, "upd", "upd@example.com")
        Start.signIn(server, "upd@example.com")
        // With the intro marked as shown, the launcher has to lead to HomeActivity, which the cast
        // below relies on.
        Analytics2.getStore().putBoolean("isIntroShown", true)

        val home = Start.launch(Intent(app, LauncherActivity::class.java)) as HomeActivity
        Start.until("the update sheet") {
            // The sheet is looked up by its class's simple name, used as its fragment tag.
            home.supportFragmentManager.findFragmentByTag(AppUpdateSheet::class.java.simpleName) != null
        }
    }
}
