package pdb.app.common

import android.app.Application
import android.os.Looper
import androidx.preference.PreferenceManager
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.FirebaseApp
import com.google.gson.Gson
import com.tencent.mmkv.MMKV
import com.tencent.mmkv.MMKVLogLevel
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import pdb.app.repo.auth.ReqBodyEmailCodeAuth
import pdb.app.repo.auth.ReqBodySendEmailDigit
import stubserver.StubServer
import unnamed.ApiProvider
import unnamed.AppContext
import unnamed.AppPreferences
import unnamed.AuthApi
import java.time.Duration

/** A9: the Connect (IRL) tab switch of the signed-in user, as the user context keeps it, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class IrlTabSwitchTest {

    private val server = StubServer()

    @After
    fun tearDown() = server.shutdown()

    private fun waitFor(check: () -> Boolean) {
        repeat(50) { if (check()) return; Thread.sleep(100); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) }
    }

    @Test
    fun switchingTheConnectTabOnReachesServerAndConfigs() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        AppContext.init(app)
        FirebaseApp.initializeApp(app)
        MMKV.initialize(app, app.filesDir.absolutePath + "/mmkv", null, MMKVLogLevel.LevelNone)
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("api_domain", server.start()).commit()
        val data = runBlocking {
            val auth = ApiProvider.create(AuthApi::class.java)
            auth.sendEmailDigit(ReqBodySendEmailDigit("dan@example.test"))
            val body = Gson().toJson(ReqBodyEmailCodeAuth("dan@example.test", server.lastEmailCode("dan@example.test")!!))
            auth.emailCodeAuth(body.toRequestBody("application/json".toMediaType())).data!!
        }
        AppPreferences.putString("access_token", data.accessToken)
        UserContext.switchUser(data.user.userID)
        val context = UserContext.current()

        context.refreshConfigs()
        waitFor { context.userConfigState.value.irlSettings != null }
        assertEquals(false, context.userConfigState.value.irlSettings?.enable)

        context.setEnabledState(true)
        waitFor { server.store.users.getValue(data.user.userID).irlEnabled }
        assertEquals(true, server.store.users.getValue(data.user.userID).irlEnabled)
        assertEquals(true, context.userConfigState.value.irlSettings?.enable)
    }
}
