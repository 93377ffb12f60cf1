package pdb.app.personality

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
import kotlinx.coroutines.flow.toList
import pdb.app.base.wigets.filter.FiltersData
import pdb.app.repo.profile.Profile
import stubserver.StubServer
import unnamed.ApiProvider
import unnamed.AppContext
import unnamed.AppPreferences
import unnamed.AuthApi
import unnamed.LoadState2

/** B2: a personality type page loads its card and filters, and its wall shows profiles of that type. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PersonalityPageTest {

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
    fun typePageLoadsCardFiltersAndWall() {
        val viewModel = PersonalityViewModel()
        viewModel.load("mbti-INTJ")
        settle { viewModel.cardState().value.status == LoadState2.SUCCESS && viewModel.filterState().value.status == LoadState2.SUCCESS }
        assertNotNull(viewModel.cardState().value.data)
        assertTrue((viewModel.filterState().value.data as FiltersData).filters.orEmpty().isNotEmpty())

        // With the filter cleared the wall shows every profile of the type.
        viewModel.applyFilter(null, null)
        runBlocking { viewModel.pageFlow("mbti-INTJ").toList() }
        val wall = viewModel.profilesState().value.data as List<*>
        assertEquals(listOf("p1"), wall.map { (it as Profile).id })
    }
}
