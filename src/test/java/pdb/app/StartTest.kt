package pdb.app

import android.content.Intent
import androidx.preference.PreferenceManager
import androidx.test.core.app.ApplicationProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pdb.app.login.LoginActivity
import stubserver.StubServer

/**
 * A1: App.onCreate (the manifest's application) runs its start sequence, then the login screen starts. The launcher
 * (LauncherActivity, which routes to login or home) waits on HomeActivity (left-out.txt).
 */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    private val server = StubServer()

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun appStartsAndLoginScreenShows() {
        val app = ApplicationProvider.getApplicationContext<App>()
        val baseUrl = server.start()
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putString("api_domain", baseUrl).putString("cms_domain", baseUrl).commit()
        Start.firebase(app)
        val shown = Start.launch(Intent(app, LoginActivity::class.java))
        assertEquals(LoginActivity::class.java.name, shown.javaClass.name)
    }
}
