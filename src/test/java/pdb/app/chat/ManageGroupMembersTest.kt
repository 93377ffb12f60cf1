package pdb.app.chat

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
import pdb.app.chat.groups.ManagerMemberViewModel
import pdb.app.im.api.CreateGroupBody
import pdb.app.im.api.GroupChatApi
import pdb.app.im.api.models.GroupMember2
import pdb.app.repo.auth.ReqBodyEmailCodeAuth
import pdb.app.repo.auth.ReqBodySendEmailDigit
import stubserver.StubServer
import unnamed.ApiProvider
import unnamed.AppContext
import unnamed.AuthApi
import unnamed.LoadState2
import unnamed.MemberOperation

/** F5: the group owner removes a member through ManagerMemberViewModel; the group and its chat channel lose them. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ManageGroupMembersTest {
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

    @Test
    fun ownerRemovesAMember() {
        val email = "ada@example.test"
        val auth = ApiProvider.create(AuthApi::class.java)
        runBlocking {
            auth.sendEmailDigit(ReqBodySendEmailDigit(email))
            val body = Gson().toJson(ReqBodyEmailCodeAuth(email, server.lastEmailCode(email)!!)).toRequestBody("application/json".toMediaType())
            ApiProvider.accessToken = auth.emailCodeAuth(body).data.accessToken
        }
        val group = runBlocking {
            ApiProvider.create(GroupChatApi::class.java).createGroup(CreateGroupBody(users = listOf("u2", "u3"), name = "Film night")).data
        }
        val gid = group.groupChat.id
        val cleo = object : GroupMember2 {
            override val id = "u3"
            override val name = "cleo"
            override val cover: String? = null
            override val mbti = "ISFP"
        }

        val model = ManagerMemberViewModel()
        model.editMembers(MemberOperation.Remove, gid, listOf(cleo))
        val end = System.currentTimeMillis() + 10_000
        while (model.state.value.state.data != LoadState2.REQUEST_NEXT) {
            check(model.state.value.state.data != LoadState2.ERROR && System.currentTimeMillis() < end) { "remove failed" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertEquals(setOf("u1", "u2"), server.store.groups.getValue(gid).members.keys)
        assertEquals(setOf("u1", "u2"), server.store.chat.getChannel("u1", "livestream:$gid", 0, 100)!!.members.map { it.user.id }.toSet())
    }
}
