package pdb.app.profilebase.onlines

import android.app.Application
import androidx.preference.PreferenceManager
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.gson.Gson
import com.tencent.mmkv.MMKV
import com.tencent.mmkv.MMKVLogLevel
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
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
import unnamed.OnlineSource

/** B9: the online users of a personality page page in with their header, the viewer left out. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class OnlineUsersTest {

    private val server = StubServer()
    private lateinit var userId: String

    @Before
    fun setUp() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        AppContext.init(app)
        MMKV.initialize(app, app.filesDir.absolutePath + "/mmkv", null, MMKVLogLevel.LevelNone)
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("api_domain", server.start()).commit()
        if (FirebaseApp.getApps(app).isEmpty()) FirebaseApp.initializeApp(app, FirebaseOptions.Builder().setApplicationId("1:1:android:1").setApiKey("k").setProjectId("p").build())
        val auth = ApiProvider.create(AuthApi::class.java)
        val data = runBlocking {
            auth.sendEmailDigit(ReqBodySendEmailDigit("ann@example.test"))
            val body = Gson().toJson(ReqBodyEmailCodeAuth("ann@example.test", server.lastEmailCode("ann@example.test")!!))
            auth.emailCodeAuth(body.toRequestBody("application/json".toMediaType())).data
        }
        ApiProvider.accessToken = data.accessToken
        AppPreferences.putString("access_token", data.accessToken)
        AppPreferences.putString("user_id", data.user.userID)
        UserContext.switchUser(data.user.userID, data.user.userName)
        userId = data.user.userID
    }

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun onlineUsersLoadWithHeader() = runBlocking {
        val viewModel = OnlineUsersDetailViewModel()
        viewModel.loadUsers(OnlineSource.Personality, "INTJ").toList()
        val state = viewModel.state.value
        assertEquals("Online now", state.headerInfo.value.title)
        val users = state.users.value
        assertTrue(users.isNotEmpty())
        assertTrue(users.none { it.id == userId })
    }
}
