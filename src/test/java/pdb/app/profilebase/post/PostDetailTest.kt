package pdb.app.profilebase.post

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
import pdb.app.repo.post.PostReply
import stubserver.StubServer
import unnamed.ApiProvider
import unnamed.AppContext
import unnamed.AppPreferences
import unnamed.AuthApi
import unnamed.LoadState2

/** D5: a post and its replies load through the post detail view model. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PostDetailTest {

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
    fun postThenItsReplies() {
        val detail = PostCommentDetailViewModel()
        detail.loadComments("b1", "t1")
        until { detail.postState.value.state == LoadState2.SUCCESS }
        assertEquals("Which type plans the most?", detail.postState.value.result!!.title())
        assertEquals(2, detail.replyCountFlow.value)
        val page = runBlocking { detail.postFlow().toList() }.last()
        assertTrue(page.items!!.map { (it as PostReply).content() }.contains("Not always! I plan my spontaneity."))
    }
}
