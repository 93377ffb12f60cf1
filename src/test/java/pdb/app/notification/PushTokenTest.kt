package pdb.app.notification

import android.app.Application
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
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import pdb.app.common.UserContext
import pdb.app.repo.auth.ReqBodyEmailCodeAuth
import pdb.app.repo.auth.ReqBodySendEmailDigit
import stubserver.StubServer
import unnamed.ApiProvider
import unnamed.AppContext
import unnamed.AppPreferences
import unnamed.AuthApi

/** G3: a new push token of the signed-in user reaches the push host (the stand-in server). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PushTokenTest {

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

    @Test
    fun newTokenIsUploadedForTheSignedInUser() {
        val email = "ann@example.test"
        val session = runBlocking {
            val auth = ApiProvider.create(AuthApi::class.java)
            auth.sendEmailDigit(ReqBodySendEmailDigit(email))
            val body = Gson().toJson(ReqBodyEmailCodeAuth(email, server.lastEmailCode(email)!!)).toRequestBody("application/json".toMediaType())
            auth.emailCodeAuth(body).data
        }
        ApiProvider.accessToken = session.accessToken
        AppPreferences.putString("access_token", session.accessToken)
        AppPreferences.putString("user_id", session.user.userID)
        UserContext.switchUser(session.user.userID, session.user.userName)

        val service = Robolectric.buildService(PDBFirebaseMessagingService::class.java).create().get()
        service.onNewToken("token-1")

        var tries = 0
        while (server.store.fcmTokens[session.user.userID] == null && tries++ < 100) Thread.sleep(30)
        assertEquals("token-1", server.store.fcmTokens[session.user.userID])
    }
}
