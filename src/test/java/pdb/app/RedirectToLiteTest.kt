/*
 * Starts the stub server with redirectToLite set, signs in a member who has seen the intro,
 * launches the launcher, then runs the main looper until home holds a RedirectToLiteDialog tagged
 * RedirectDownload.
 */
package pdb.app

import android.content.Intent
import org.junit.Test
import org.robolectric.annotation.Config
import pdb.app.fundation.RedirectToLiteDialog
import unnamed.Analytics2

/** When the CMS configs say redirectToLite, home asks the user to move to the lite app. */
@Config(application = App::class)
class RedirectToLiteTest : AppTest() {

    @Test
    fun homeShowsRedirectDialogWhenConfigured() {
        val app = Start.storage(server)
        // Set before the launch, so home meets the flag once it is on screen.
        server.store.redirectToLite = true
        Start.member(server, "lite", "lite@example.com")
        Start.signIn(server, "lite@example.com")
        Analytics2.getStore().putBoolean("isIntroShown", true)
        val home = Start.launch(Intent(app, LauncherActivity::class.java)) as HomeActivity
        Start.until("the redirect dialog") {
            home.supportFragmentManager.findFragmentByTag("RedirectDownload") is RedirectToLiteDialog
        }
    }
}
