package pdb.app.common.report

import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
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
import pdb.app.base.R
import pdb.app.common.UserContext
import pdb.app.repo.auth.ReqBodyEmailCodeAuth
import pdb.app.repo.auth.ReqBodySendEmailDigit
import stubserver.StubServer
import unnamed.ApiProvider
import unnamed.AppContext
import unnamed.AppPreferences
import unnamed.AuthApi
import unnamed.PostService
import unnamed.ReportSource
import unnamed.UserRepository
import unnamed.onBlockConfirmClick

/** K3: report a post through the rule picker and the issue sheet, then block its author. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ReportAndBlockTest {

    private val server = StubServer()

    @Before
    fun setUp() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        AppContext.init(app)
        if (FirebaseApp.getApps(app).isEmpty()) FirebaseApp.initializeApp(app, FirebaseOptions.Builder().setApplicationId("1:1:android:1").setApiKey("k").setProjectId("p").build())
        MMKV.initialize(app, app.filesDir.absolutePath + "/mmkv", null, MMKVLogLevel.LevelNone)
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("api_domain", server.start()).commit()
        val auth = ApiProvider.create(AuthApi::class.java)
        val data = runBlocking {
            auth.sendEmailDigit(ReqBodySendEmailDigit("cleo@example.test"))
            val body = Gson().toJson(ReqBodyEmailCodeAuth("cleo@example.test", server.lastEmailCode("cleo@example.test")!!))
            auth.emailCodeAuth(body.toRequestBody("application/json".toMediaType())).data
        }
        ApiProvider.accessToken = data.accessToken
        AppPreferences.putString("access_token", data.accessToken)
        AppPreferences.putString("user_id", "u3")
        UserContext.switchUser("u3", "cleo")
    }

    @After
    fun tearDown() = server.shutdown()

    private fun until(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun reportAPostThenBlockItsAuthor() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        ReportRulesPickerSheet.show(activity.supportFragmentManager, ReportSource.POST, "t1")
        val picker = { activity.supportFragmentManager.findFragmentByTag("ReportRulesPickerSheet") as? ReportRulesPickerSheet }
        val list = { picker()?.view?.findViewById<RecyclerView>(pdb.app.common.R.id.recyclerView) }
        until { (list()?.adapter?.itemCount ?: 0) > 0 }
        val rows = list()!!
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rows.layout(0, 0, 1080, 1920)
        rows.getChildAt(0).performClick()
        val issue = { picker()?.childFragmentManager?.findFragmentByTag("ReportLocateIssueSheet") as? ReportLocateIssueSheet }
        until { issue()?.view != null }
        issue()!!.requireView().findViewById<EditText>(R.id.etReportReason).setText("repeated ads")
        issue()!!.requireView().findViewById<View>(R.id.common_submit).performClick()
        until { server.store.reports.isNotEmpty() && picker() == null }
        assertEquals(listOf("1" to "repeated ads"), server.store.reports.map { it["ruleID"] to it["reason"] })
        assertEquals("t1", server.store.reports.single()["sourceID"])

        val post = runBlocking { ApiProvider.create(PostService::class.java).getPost("b1", "t1") }.data!!.post!!
        val button = View(activity).apply { id = R.id.common_ok }
        onBlockConfirmClick(ReportRulesViewModel(), UserRepository(), post, button)
        until { ("u3" to "u1") in server.store.blocks }
        assertTrue(("u3" to "u1") in server.store.blocks)
    }
}
