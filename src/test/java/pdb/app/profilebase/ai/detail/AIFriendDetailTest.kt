package pdb.app.profilebase.ai.detail

import android.app.Application
import pdb.app.Start
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import pdb.app.repo.ai.CreateAIFriendBody
import stubserver.StubServer
import unnamed.AiFriendApi
import unnamed.ApiProvider

/** J1: another user's AI friend opens on its page and can be followed from there. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AIFriendDetailTest {
    private val server = StubServer()

    @Before
    fun setUp() {
        Start.storage(server)
    }

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun opensAndFollowsAnAIFriend() {
        Start.signIn(server, "ada@example.test")
        val id = runBlocking { ApiProvider.create(AiFriendApi::class.java).createAIFriend(CreateAIFriendBody(name = "Sage", bio = "Calm advice")) }
            .data!!.communityAIFriend.id

        Start.signIn(server, "ben@example.test")
        val vm = AIFriendDetailViewModel()
        vm.loadDetail(id)
        Start.until("the friend") { vm.uiState.value.aiFriend.data != null }
        assertEquals("Sage", vm.uiState.value.aiFriend.data!!.name)

        vm.toggleFollow()
        assertTrue(vm.uiState.value.aiFriend.data!!.isFollowed())
        Start.until("the follow to be stored") { server.store.aiFriends.getValue(id).followers.isNotEmpty() }
    }
}
