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
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import pdb.app.profilebase.board.BoardWikiDetailViewModel
import pdb.app.profilebase.board.join.JoinBoardViewModel
import pdb.app.repo.auth.ReqBodyEmailCodeAuth
import pdb.app.repo.auth.ReqBodySendEmailDigit
import stubserver.StubServer
import unnamed.ApiProvider
import unnamed.AppContext
import unnamed.AuthApi
import unnamed.LoadState2

/** D2: a board's wiki (rules, top posts) and joining it, through the board screens' view models. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BoardJoinTest {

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

    private fun until(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun wikiThenJoinAndAnUnknownBoardFails() {
        val wiki = BoardWikiDetailViewModel()
        wiki.loadBoard("b1")
        until { wiki.uiState.value.state == LoadState2.SUCCESS && wiki.uiState.value.boardDetailData != null }
        assertEquals("General", wiki.uiState.value.boardDetailData!!.name)
        assertEquals(listOf("Which type plans the most?"), wiki.uiState.value.posts!!.map { (it as pdb.app.repo.community.CommunityPost).title() })

        val join = JoinBoardViewModel()
        join.loadBoard("b2")
        until { join.boardState.value.state == LoadState2.SUCCESS }
        assertEquals("Introductions", join.boardState.value.result!!.name)
        join.submitJoin(null, 0)
        until { join.state.value == LoadState2.SUCCESS }
        assertTrue(server.store.board("b2").members.size == 2)

        join.loadBoard("nope")
        until { join.boardState.value.state == LoadState2.ERROR }
        assertEquals(LoadState2.ERROR, join.boardState.value.state)
    }
}
