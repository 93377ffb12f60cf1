package pdb.app.onboarding

import android.app.Application
import android.content.ComponentName
import android.os.Handler
import android.os.Looper
import android.os.Messenger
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
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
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
import unnamed.CategoryState
import unnamed.GenderState
import android.content.Intent
import pdb.app.repo.auth.UserOnboarding

/** A4: the onboarding steps a user still needs, each sent to the server, then the flow ends. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class OnboardingTest {

    private val server = StubServer()

    @Before
    fun setUp() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        AppContext.init(app)
        MMKV.initialize(app, app.filesDir.absolutePath + "/mmkv", null, MMKVLogLevel.LevelNone)
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("api_domain", server.start()).commit()
        // Firebase sessions talks to its own service once an activity shows: give it one that listens.
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, "com.google.firebase.sessions.SessionLifecycleService"), Messenger(Handler(Looper.getMainLooper())).binder)
        if (FirebaseApp.getApps(app).isEmpty()) FirebaseApp.initializeApp(app, FirebaseOptions.Builder().setApplicationId("1:1:android:1").setApiKey("k").setProjectId("p").build())
        val auth = ApiProvider.create(AuthApi::class.java)
        val data = runBlocking {
            auth.sendEmailDigit(ReqBodySendEmailDigit("ada@example.test"))
            val body = Gson().toJson(ReqBodyEmailCodeAuth("ada@example.test", server.lastEmailCode("ada@example.test")!!))
            auth.emailCodeAuth(body.toRequestBody("application/json".toMediaType())).data
        }
        ApiProvider.accessToken = data.accessToken
        AppPreferences.putString("access_token", data.accessToken)
        AppPreferences.putString("user_id", data.user.userID)
        UserContext.switchUser(data.user.userID, data.user.userName)
        UserContext.current().ensureUserInfo()
    }

    @After
    fun tearDown() = server.shutdown()

    private fun settle(done: () -> Boolean) {
        repeat(150) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(30)
        }
    }

    @Test
    fun genderAndInterestsAreSentAndTheFlowEnds() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val intent = Intent(app, OnboardingActivity::class.java)
            .putExtra("userOnboarding", UserOnboarding(needBirthYearRecording = false, needGenderRecording = true, needProfileEditing = false, needInterestsSelecting = true))
        val activity = Robolectric.buildActivity(OnboardingActivity::class.java, intent).setup().get()
        val vm = activity.viewModel
        settle { vm.uiStateFlowView.value.prePagers != null }
        repeat(3) { vm.onIntroNext() }
        settle { vm.uiStateFlowView.value.pageState is GenderState }

        vm.setGenderClick("male", "female")
        vm.continueOnboarding(activity)
        settle { (vm.uiStateFlowView.value.pageState as? CategoryState)?.categories?.isNotEmpty() == true }
        assertEquals("male", server.store.user("u1").gender)

        val categories = (vm.uiStateFlowView.value.pageState as CategoryState).categories
        vm.toggleCategory(categories[0])
        vm.toggleCategory(categories[1])
        vm.continueOnboarding(activity)
        settle { activity.isFinishing }
        assertEquals(listOf(categories[0].id, categories[1].id), server.store.user("u1").categoryIds)
        assertTrue(activity.isFinishing)
    }
}
