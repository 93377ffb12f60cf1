package pdb.app.user.relationship

import android.app.Application
import androidx.preference.PreferenceManager
import androidx.test.core.app.ApplicationProvider
import com.google.gson.Gson
import com.tencent.mmkv.MMKV
import com.tencent.mmkv.MMKVLogLevel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import pdb.app.repo.auth.ReqBodyEmailCodeAuth
import pdb.app.repo.auth.ReqBodySendEmailDigit
import pdb.app.repo.user.User
import stubserver.StubServer
import unnamed.ApiProvider
import unnamed.AppContext
import unnamed.AuthApi
import unnamed.UserRepository

/** I3: the followers / following lists through the app's UserRepository, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FollowListTest {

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
        auth.emailCodeAuth(body).data
    }

    @Test
    fun followedUsersAreListedAndFollowingYourselfIsRefused() = runBlocking {
        val bobId = signIn("bob@example.test").user.userID
        val catId = signIn("cat@example.test").user.userID
        val ann = signIn("ann@example.test")
        ApiProvider.accessToken = ann.accessToken
        val me = ann.user.userID
        val repository = UserRepository()
        val (bob, cat, self) = listOf(bobId, catId, me).map { repository.api.userInfo(it).data!!.userInfo }

        assertEquals("following", repository.follow(me, bob, 0))
        assertEquals("following", repository.follow(me, cat, 0))
        val page = repository.requestFollow(me).first()
        assertEquals(setOf(bobId, catId), page.items.orEmpty().map { (it as User).id }.toSet())
        assertEquals(listOf(me), repository.cancelFollow(bobId).first().items.orEmpty().map { (it as User).id })

        assertNull(repository.follow(me, self, 0))
    }
}
