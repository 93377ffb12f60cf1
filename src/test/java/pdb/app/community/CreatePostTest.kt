package pdb.app.community

import android.app.Application
import android.os.Looper
import androidx.preference.PreferenceManager
import androidx.test.core.app.ApplicationProvider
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
import pdb.app.profilebase.post.CreatePostViewModel
import pdb.app.repo.auth.ReqBodyEmailCodeAuth
import pdb.app.repo.auth.ReqBodySendEmailDigit
import stubserver.StubServer
import unnamed.ApiProvider
import unnamed.AppContext
import unnamed.AuthApi
import unnamed.LoadState2

/** D4: writing a post on a board through the create-post view model; an empty post is refused. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CreatePostTest {

    private val server = StubServer()
    private lateinit var app: Application

    @Before
    fun setUp() {
        app = ApplicationProvider.getApplicationContext()
        AppContext.init(app)
        MMKV.initialize(app, app.filesDir.absolutePath + "/mmkv", null, MMKVLogLevel.LevelNone)
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("api_domain", server.start()).commit()
        ApiProvider.accessToken = runBlocking {
            val auth = ApiProvider.create(AuthApi::class.java)
            auth.sendEmailDigit(ReqBodySendEmailDigit("dara@example.test"))
            val body = Gson().toJson(ReqBodyEmailCodeAuth("dara@example.test", server.lastEmailCode("dara@example.test")!!))
            auth.emailCodeAuth(body.toRequestBody("application/json".toMediaType())).data.accessToken
        }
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
    fun postsTwiceToABoardAndAnEmptyPostIsRefused() {
        val vm = CreatePostViewModel()
        for (title in listOf("First", "Second")) {
            vm.createPost(app, "b2", title, "Hello from $title", null, null, null, null)
            until { vm.loadStateFlow.value.state == LoadState2.SUCCESS }
            assertEquals(title, vm.loadStateFlow.value.result!!.post!!.title())
            vm.reset()
        }
        assertEquals(listOf("First", "Second"), server.store.posts.values.filter { it.boardId == "b2" && it.title in setOf("First", "Second") }.map { it.title })

        vm.createPost(app, "b2", "", "", null, null, null, null)
        until { vm.loadStateFlow.value.state == LoadState2.ERROR }
        assertEquals(LoadState2.ERROR, vm.loadStateFlow.value.state)
    }
}
