package pdb.app.user.appsetting

import android.app.Application
import android.os.Looper
import androidx.preference.PreferenceManager
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.gson.Gson
import com.tencent.mmkv.MMKV
import com.tencent.mmkv.MMKVLogLevel
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import pdb.app.common.UserContext
import pdb.app.repo.auth.ReqBodyEmailCodeAuth
import pdb.app.repo.auth.ReqBodySendEmailDigit
import stubserver.StubServer
import unnamed.ApiProvider
import unnamed.AppContext
import unnamed.AppPreferences
import unnamed.AuthApi
import unnamed.UserRepository

/** I10 (manage country): hiding the country through the screen's view model, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ManageCountryTest {

    private val server = StubServer()

    @Before
    fun setUp() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        AppContext.init(app)
        MMKV.initialize(app, app.filesDir.absolutePath + "/mmkv", null, MMKVLogLevel.LevelNone)
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("api_domain", server.start()).commit()
        if (FirebaseApp.getApps(app).isEmpty()) FirebaseApp.initializeApp(app, FirebaseOptions.Builder().setApplicationId("1:1:android:1").setApiKey("k").setProjectId("p").build())
    }

    @After
    fun tearDown() = server.shutdown()

    private fun signIn(email: String) = runBlocking {
        val auth = ApiProvider.create(AuthApi::class.java)
        auth.sendEmailDigit(ReqBodySendEmailDigit(email))
        val body = Gson().toJson(ReqBodyEmailCodeAuth(email, server.lastEmailCode(email)!!)).toRequestBody("application/json".toMediaType())
        auth.emailCodeAuth(body).data
    }

    private fun settle(millis: Long, done: () -> Boolean) {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(30)
        }
    }

    private fun shownOf(userId: String) = runBlocking { UserRepository().api.userInfo(userId).data!!.userInfo.region?.shown }

    @Test
    fun countryIsHiddenAndAnotherAccountCannotChangeIt() {
        val bob = signIn("bob@example.test")
        val ann = signIn("ann@example.test")
        val me = ann.user.userID
        server.store.user(me).apply { regionCode = "DE"; regionDisplay = "Berlin, Germany" }
        ApiProvider.accessToken = ann.accessToken
        AppPreferences.putString("access_token", ann.accessToken)
        AppPreferences.putString("user_id", me)
        UserContext.switchUser(me, ann.user.userName)
        assertEquals(true, shownOf(me))

        ManageCountryViewModel().updateShown(false)
        settle(3000) { !server.store.user(me).regionShown }
        assertEquals(false, shownOf(me))

        // The request is sent for the signed-in user; a session of another account is refused.
        ApiProvider.accessToken = bob.accessToken
        ManageCountryViewModel().updateShown(true)
        settle(1500) { server.store.user(me).regionShown }
        assertEquals(false, server.store.user(me).regionShown)
    }
}
