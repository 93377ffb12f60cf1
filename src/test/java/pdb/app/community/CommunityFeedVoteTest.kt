package pdb.app.community

import android.app.Application
import android.os.Looper
import androidx.lifecycle.viewModelScope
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
import pdb.app.repo.common.VoteType
import stubserver.StubServer
import unnamed.ApiProvider
import unnamed.AppContext
import unnamed.AppPreferences
import unnamed.AuthApi
import unnamed.LoadState2

/** D1: the community home's trending feed loads through the home view model, and an up-vote reaches the server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CommunityFeedVoteTest {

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
    fun trendingFeedThenUpVote() {
        val home = HomeCommunityViewModel()
        val feed = home.trendingFeed()
        feed.load(home.viewModelScope, "u3", true)
        until { feed.state().value.loadState.let { it != LoadState2.LOADING && it != LoadState2.NONE } }
        val posts = feed.state().value.items!!
        assertTrue(posts.map { it.title() }.containsAll(listOf("Which type plans the most?", "Hi all")))

        val hiAll = posts.first { it.id() == "t2" }
        home.likeOP(hiAll.boardId(), hiAll.id(), null, posts.indexOf(hiAll), VoteType.like())
        until { server.store.posts["t2"]!!.votes["u3"] == 1 }
        assertEquals(1, server.store.posts["t2"]!!.votes["u3"])
    }
}
