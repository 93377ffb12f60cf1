package pdb.app.inbox

import android.app.Application
import android.os.Looper
import androidx.preference.PreferenceManager
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.gson.Gson
import com.tencent.mmkv.MMKV
import com.tencent.mmkv.MMKVLogLevel
import kotlinx.coroutines.flow.toList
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
import pdb.app.repo.inbox.InboxSource
import stubserver.StubServer
import unnamed.ApiProvider
import unnamed.AppContext
import unnamed.AppPreferences
import unnamed.AuthApi
import unnamed.LoadState
import unnamed.UserApi
import unnamed.inboxRepo

/** G1: a like shows in the owner's inbox (count and likes page) and can be deleted, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class InboxNotificationsTest {

    private val server = StubServer()

    @Before
    fun setUp() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        AppContext.init(app)
        MMKV.initialize(app, app.filesDir.absolutePath + "/mmkv", null, MMKVLogLevel.LevelNone)
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("api_domain", server.start()).commit()
        if (FirebaseApp.getApps(app).isEmpty()) FirebaseApp.initializeApp(app, FirebaseOptions.Builder().setApplicationId("1:1:android:1").setApiKey("k").setProjectId("p").build())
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
    fun likeIsCountedListedAndDeleted() {
        val ann = signIn("ann@example.test")
        val bob = signIn("bob@example.test")
        ApiProvider.accessToken = bob.accessToken
        runBlocking { ApiProvider.create(UserApi::class.java).likeUser(ann.user.userID) }

        ApiProvider.accessToken = ann.accessToken
        AppPreferences.putString("access_token", ann.accessToken)
        AppPreferences.putString("user_id", ann.user.userID)
        UserContext.switchUser(ann.user.userID, ann.user.userName)

        val repo = UserContext.current().inboxRepo()
        runBlocking { repo.refresh() }
        assertEquals(1, repo.summaryFlow().value.unreadLike)

        val viewModel = InboxViewModel()
        val pages = runBlocking { viewModel.loadMoreMutedChannels().toList() }
        assertEquals(LoadState.NO_MORE, pages.last().loadState)
        val likes = viewModel.mutedStateFlow.value
        assertEquals(listOf(bob.user.userID), likes.single().users().map { it.id })

        viewModel.removeChannel(likes.single().getId(), InboxSource.getUser(), 0)
        var tries = 0
        while (tries++ < 100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (viewModel.mutedStateFlow.value.isEmpty()) break
            Thread.sleep(30)
        }
        assertTrue(viewModel.mutedStateFlow.value.isEmpty())
        assertTrue(server.store.notices.none { it.userId == ann.user.userID })
    }
}
