package pdb.app.user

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
import org.junit.Assert.assertFalse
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
import unnamed.LoadState
import unnamed.UserRepository

/** I4: who visited my profile, through the screen's view model, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VisitorsTest {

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

    private fun visit(visitorToken: String, userId: String) = runBlocking {
        ApiProvider.accessToken = visitorToken
        UserRepository().api.userInfo(userId)
    }

    private fun settle(done: () -> Boolean) {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(30)
        }
    }

    @Test
    fun visitorsAreListedNewestFirstAndAnotherAccountIsRefused() {
        val ann = signIn("ann@example.test")
        val bob = signIn("bob@example.test")
        val cat = signIn("cat@example.test")
        visit(bob.accessToken, ann.user.userID)
        Thread.sleep(5)
        visit(cat.accessToken, ann.user.userID)

        ApiProvider.accessToken = ann.accessToken
        AppPreferences.putString("access_token", ann.accessToken)
        AppPreferences.putString("user_id", ann.user.userID)
        UserContext.switchUser(ann.user.userID, ann.user.userName)

        val viewModel = UserVisitStatusListViewModel()
        viewModel.loadNextPage("NEW")
        settle { viewModel.uiState().value.loadState != LoadState.LOADING }
        val state = viewModel.uiState().value
        assertEquals(listOf(cat.user.userID, bob.user.userID), state.visitors.orEmpty().map { it.user.id })
        // Opening a visitor's profile stays a premium feature.
        assertFalse(state.isPremium)

        // A session of another account may not read this user's visitors.
        ApiProvider.accessToken = bob.accessToken
        val other = UserVisitStatusListViewModel()
        settle { other.uiState().value.loadState != LoadState.LOADING }
        assertEquals(LoadState.ERROR, other.uiState().value.loadState)
        assertEquals(null, other.uiState().value.visitors)
    }
}
