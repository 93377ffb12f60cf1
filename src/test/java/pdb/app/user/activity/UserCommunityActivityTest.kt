package pdb.app.user.activity

import android.app.Application
import androidx.preference.PreferenceManager
import androidx.test.core.app.ApplicationProvider
import com.google.gson.Gson
import com.tencent.mmkv.MMKV
import com.tencent.mmkv.MMKVLogLevel
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import pdb.app.repo.post.Post
import pdb.app.repo.post.UAPostReply
import pdb.app.repo.auth.ReqBodyEmailCodeAuth
import pdb.app.repo.auth.ReqBodySendEmailDigit
import pdb.app.user.activity.posts.PostsOfUserViewModel
import pdb.app.user.activity.replies.PostRepliesOfUserViewModel
import stubserver.StubServer
import unnamed.ApiProvider
import unnamed.AppContext
import unnamed.AuthApi
import unnamed.LoadState2

/** D6: a user's community posts and replies, through the activity pages' view models. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UserCommunityActivityTest {

    private val server = StubServer()

    @Before
    fun setUp() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        AppContext.init(app)
        MMKV.initialize(app, app.filesDir.absolutePath + "/mmkv", null, MMKVLogLevel.LevelNone)
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("api_domain", server.start()).commit()
        ApiProvider.accessToken = runBlocking {
            val auth = ApiProvider.create(AuthApi::class.java)
            auth.sendEmailDigit(ReqBodySendEmailDigit("cleo@example.test"))
            val body = Gson().toJson(ReqBodyEmailCodeAuth("cleo@example.test", server.lastEmailCode("cleo@example.test")!!))
            auth.emailCodeAuth(body.toRequestBody("application/json".toMediaType())).data.accessToken
        }
    }

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun postsAndRepliesOfAUser() = runBlocking {
        val posts = PostsOfUserViewModel()
        val pages = posts.loadPosts("u1").toList()
        assertEquals(LoadState2.NO_MORE, pages.last().loadState)
        assertEquals(listOf("Which type plans the most?"), posts.postsState.value.result!!.map { it.title() })
        assertEquals(1, posts.total.value)
        // The list is done: a further load asks nothing and says so.
        assertEquals(listOf(LoadState2.NO_MORE), posts.loadPosts("u1").toList().map { it.loadState })

        val replies = PostRepliesOfUserViewModel()
        replies.fetchReplies("u3").toList()
        assertEquals(listOf("Agreed with ben."), replies.uiStateFlow.value.result!!.map { it.content() })
        assertEquals(1, replies.totalCountFlow.value)
    }
}
