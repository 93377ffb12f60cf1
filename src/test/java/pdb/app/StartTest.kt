package pdb.app

import android.app.Application
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import com.tencent.mmkv.MMKV
import com.tencent.mmkv.MMKVLogLevel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import pdb.app.login.LoginActivity
import unnamed.AppContext

/** The launcher path (App, then LauncherActivity to LoginActivity) waits on App and LauncherActivity (left-out.txt). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class StartTest {

    @Test
    fun loginScreenStarts() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        AppContext.init(app)
        MMKV.initialize(app, app.filesDir.absolutePath + "/mmkv", null, MMKVLogLevel.LevelNone)
        val shown = Start.launch(Intent(app, LoginActivity::class.java))
        assertEquals(LoginActivity::class.java.name, shown.javaClass.name)
    }
}
