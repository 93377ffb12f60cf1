package pdb.app.search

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
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import pdb.app.common.UserContext
import pdb.app.repo.auth.ReqBodyEmailCodeAuth
import pdb.app.repo.auth.ReqBodySendEmailDigit
import pdb.app.search.discover.DiscoverViewModel
import stubserver.StubServer
import unnamed.ApiProvider
import unnamed.AppContext
import unnamed.AppPreferences
import unnamed.AuthApi
import unnamed.LoadState
import unnamed.SectionCardData

/** B1: the discover tab's sections, greeting and search entrances, through its view model. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DiscoverTest {

    private val server = StubServer()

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
    }

    @After
    fun tearDown() = server.shutdown()

    private fun settle(done: () -> Boolean) {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(30)
        }
    }

    @Test
    fun sectionsGreetingAndEntrancesLoadAndTheLastPageIsNotLoadedTwice() {
        val viewModel = DiscoverViewModel()
        viewModel.refresh()
        settle { viewModel.stateLive.value?.loadState == LoadState.SUCCESS && viewModel.stateLive.value?.greeting != null }
        val state = viewModel.stateLive.value!!
        val sections = state.sectionCards.map { (it as SectionCardData).title }
        assertEquals(listOf("Harbor Lights (2019)", "The Long Orbit", "Lantern Academy", "The Salt Road Saga"), sections)
        assertNotNull(state.greeting)
        assertTrue(state.searchEntrances.orEmpty().size > 1)

        // The whole list came in one page: a further refresh asks for nothing and adds nothing.
        viewModel.refresh()
        settle { false }
        assertEquals(4, viewModel.stateLive.value!!.sectionCards.size)
    }
}
