package pdb.app.common.rate

import android.app.Application
import android.os.Looper
import androidx.fragment.app.FragmentActivity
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
import org.junit.Assert.assertTrue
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
import pdb.app.common.R as CommonR

/** K8: the rating sheet is not shown to premium users; five stars send the user to the store, and it is not asked again. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class InAppRateSheetTest {

    private val server = StubServer()

    @After
    fun tearDown() = server.shutdown()

    private fun settle(done: () -> Boolean): Boolean {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(30)
        }
        return false
    }

    @Test
    fun fiveStarsOpenTheStoreOnceAndPremiumUsersAreNotAsked() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        AppContext.init(app)
        MMKV.initialize(app, app.filesDir.absolutePath + "/mmkv", null, MMKVLogLevel.LevelNone)
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("api_domain", server.start()).commit()
        if (FirebaseApp.getApps(app).isEmpty()) FirebaseApp.initializeApp(app, FirebaseOptions.Builder().setApplicationId("1:1:android:1").setApiKey("k").setProjectId("p").build())
        val auth = ApiProvider.create(AuthApi::class.java)
        val data = runBlocking {
            auth.sendEmailDigit(ReqBodySendEmailDigit("rater@example.test"))
            val body = Gson().toJson(ReqBodyEmailCodeAuth("rater@example.test", server.lastEmailCode("rater@example.test")!!))
            auth.emailCodeAuth(body.toRequestBody("application/json".toMediaType())).data
        }
        ApiProvider.accessToken = data.accessToken
        AppPreferences.putString("access_token", data.accessToken)
        UserContext.switchUser(data.user.userID, data.user.userName)
        val me = server.store.user(data.user.userID)
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fm = activity.supportFragmentManager

        // A premium user (the test sets the subscription on the server) is not asked.
        me.isPro = true
        UserContext.current().refreshUserData(true)
        assertTrue(settle { UserContext.current().isPro() })
        assertFalse(InAppRateSheet.showIfNeeded(fm, "test"))

        me.isPro = false
        UserContext.current().refreshUserData(true)
        assertTrue(settle { !UserContext.current().isPro() })
        assertTrue(InAppRateSheet.showIfNeeded(fm, "test"))
        fm.executePendingTransactions()
        val sheet = fm.findFragmentByTag("InAppRateSheet") as InAppRateSheet
        sheet.requireView().findViewById<android.view.View>(CommonR.id.ivRateStar5).performClick()
        assertTrue(settle { !sheet.isAdded })
        assertEquals("market://details?id=${app.packageName}", shadowOf(app).nextStartedActivity.data.toString())
        assertFalse(InAppRateSheet.showIfNeeded(fm, "test"))
    }
}
