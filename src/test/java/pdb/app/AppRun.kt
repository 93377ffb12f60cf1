package pdb.app

import android.content.Intent
import android.net.Uri
import androidx.preference.PreferenceManager
import androidx.test.core.app.ApplicationProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import stubserver.StubServer
import java.io.File

/**
 * Starts the app as a user would (tools/run-app.sh): the stand-in backend, then App and LauncherActivity, given the
 * deep link of -Drun.link if any; prints the screen that shows and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppRun {

    @Test
    fun run() {
        ShadowChoreographer.setPaused(true)
        val baseUrl = StubServer().start()
        val app = ApplicationProvider.getApplicationContext<App>()
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putString("api_domain", baseUrl).putString("cms_domain", baseUrl)
            .putString("share_domain", baseUrl).commit()
        val intent = Intent(app, LauncherActivity::class.java)
        System.getProperty("run.link")?.takeIf { it.isNotBlank() }?.let {
            intent.action = Intent.ACTION_VIEW
            intent.data = Uri.parse(it)
        }
        val shown = Start.launch(intent)
        println(Screen.describe(shown))
        Screen.png(shown, File("target/screen.png"))
        println("screenshot: target/screen.png")
    }
}
