package pdb.app.user.irl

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
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import pdb.app.common.UserContext
import pdb.app.repo.auth.ReqBodyEmailCodeAuth
import pdb.app.repo.auth.ReqBodySendEmailDigit
import pdb.app.user.irl.feed.NearbyViewModel
import stubserver.StubServer
import unnamed.ApiProvider
import unnamed.AppContext
import unnamed.AppPreferences
import unnamed.AuthApi
import unnamed.LoadState2
import java.time.Duration

/** H5: the nearby list shows people of the same region, blurred (premium gate) for a user without premium. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NearbyTest {

    private val server = StubServer()

    @Before
    fun setUp() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        AppContext.init(app)
        FirebaseApp.initializeApp(app)
        MMKV.initialize(app, app.filesDir.absolutePath + "/mmkv", null, MMKVLogLevel.LevelNone)
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("api_domain", server.start()).commit()
        ApiProvider.accessToken = null
    }

    @After
    fun tearDown() = server.shutdown()

    private fun waitFor(check: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (check()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    private fun signIn(email: String) = runBlocking {
        val auth = ApiProvider.create(AuthApi::class.java)
        auth.sendEmailDigit(ReqBodySendEmailDigit(email))
        val body = Gson().toJson(ReqBodyEmailCodeAuth(email, server.lastEmailCode(email)!!)).toRequestBody("application/json".toMediaType())
        auth.emailCodeAuth(body).data
    }

    @Test
    fun nearbyListsPeopleOfTheSameRegionBlurredWithoutPremium() {
        val other = signIn("dee@example.test")
        server.store.user(other.user.userID).regionCode = "PT"
        signIn("eve@example.test").also { server.store.user(it.user.userID).regionCode = "FR" }
        val me = signIn("fay@example.test")
        server.store.user(me.user.userID).regionCode = "PT"
        ApiProvider.accessToken = me.accessToken
        AppPreferences.putString("access_token", me.accessToken)
        UserContext.switchUser(me.user.userID)

        val vm = NearbyViewModel()
        vm.loadUsers(true)
        waitFor { vm.state.value.loadState != LoadState2.LOADING && vm.state.value.loadState != LoadState2.NONE }
        assertEquals(listOf(other.user.userID), vm.state.value.users.map { it.id })
        assertEquals(true, vm.state.value.blurred)
    }
}
