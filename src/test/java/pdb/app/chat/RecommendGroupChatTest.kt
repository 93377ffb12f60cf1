package pdb.app.chat

import android.app.Application
import androidx.paging.PagingSource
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
import org.robolectric.annotation.Config
import pdb.app.chat.groups.RecommendPageSource
import pdb.app.im.api.CreateGroupBody
import pdb.app.im.api.GroupChatApi
import pdb.app.repo.auth.ReqBodyEmailCodeAuth
import pdb.app.repo.auth.ReqBodySendEmailDigit
import stubserver.StubServer
import unnamed.ApiProvider
import unnamed.AppContext
import unnamed.AuthApi

/** F6: a public group one user creates is recommended to another, through the screen's page source. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RecommendGroupChatTest {
    private val server = StubServer()

    @Before
    fun setUp() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        AppContext.init(app)
        MMKV.initialize(app, app.filesDir.absolutePath + "/mmkv", null, MMKVLogLevel.LevelNone)
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("api_domain", server.start()).commit()
    }

    @After
    fun tearDown() = server.shutdown()

    private fun signIn(email: String) = runBlocking {
        val auth = ApiProvider.create(AuthApi::class.java)
        auth.sendEmailDigit(ReqBodySendEmailDigit(email))
        val body = Gson().toJson(ReqBodyEmailCodeAuth(email, server.lastEmailCode(email)!!)).toRequestBody("application/json".toMediaType())
        ApiProvider.accessToken = auth.emailCodeAuth(body).data.accessToken
    }

    @Test
    fun createdGroupIsRecommendedToOthers() = runBlocking {
        signIn("ada@example.test")
        val created = ApiProvider.create(GroupChatApi::class.java).createGroup(CreateGroupBody(name = "Chess club", groupChatType = "public"))
        assertEquals("", created.error.code)

        signIn("ben@example.test")
        val page = RecommendPageSource().load(PagingSource.LoadParams.Refresh(null, 10, false)) as PagingSource.LoadResult.Page
        assertEquals(listOf("Chess club"), page.data.map { it.name })
        assertEquals(false, page.data.single().joined)
    }
}
