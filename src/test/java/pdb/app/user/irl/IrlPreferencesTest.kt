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
import pdb.app.user.irl.preference.IRLPreferenceViewModel
import stubserver.StubServer
import unnamed.ApiProvider
import unnamed.AppContext
import unnamed.AppPreferences
import unnamed.AuthApi
import unnamed.LoadState2
import java.time.Duration

/** H2: the connect tab's preference sheet reads the feed filters and saves a new choice on the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class IrlPreferencesTest {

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

    @Test
    fun genderFilterIsReadAndSaved() {
        val me = runBlocking {
            val auth = ApiProvider.create(AuthApi::class.java)
            auth.sendEmailDigit(ReqBodySendEmailDigit("cy@example.test"))
            val body = Gson().toJson(ReqBodyEmailCodeAuth("cy@example.test", server.lastEmailCode("cy@example.test")!!))
                .toRequestBody("application/json".toMediaType())
            auth.emailCodeAuth(body).data
        }
        ApiProvider.accessToken = me.accessToken
        AppPreferences.putString("access_token", me.accessToken)
        UserContext.switchUser(me.user.userID)

        val vm = IRLPreferenceViewModel()
        vm.fetchFilters(forceRefresh = true, tab = "meet")
        waitFor { vm.uiState.value.initState == LoadState2.SUCCESS }
        val gender = vm.uiState.value.genderFilter!!
        assertEquals("all", gender.selected)

        vm.selectFilterOption(gender, gender.options.first { it.id == "female" }, "meet")
        waitFor { vm.uiState.value.updateState == LoadState2.SUCCESS }
        assertEquals("female", vm.uiState.value.genderFilter?.selected)

        // A fresh screen reads the saved choice back from the server.
        val again = IRLPreferenceViewModel()
        again.fetchFilters(forceRefresh = true, tab = "meet")
        waitFor { again.uiState.value.initState == LoadState2.SUCCESS }
        assertEquals("female", again.uiState.value.genderFilter?.selected)
    }
}
