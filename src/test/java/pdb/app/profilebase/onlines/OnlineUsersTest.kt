package pdb.app.profilebase.onlines

import pdb.app.AppTest
import pdb.app.Start
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import unnamed.OnlineSource

/** B9: the online users of a personality page page in with their header, the viewer left out. */
class OnlineUsersTest : AppTest() {

    private lateinit var userId: String

    @Before
    fun setUp() {
        Start.storage(server)
        val data = Start.signIn(server, "ann@example.test")
        userId = data.user.userID
    }

    @Test
    fun onlineUsersLoadWithHeader() = runBlocking {
        val viewModel = OnlineUsersDetailViewModel()
        viewModel.loadUsers(OnlineSource.Personality, "INTJ").toList()
        val state = viewModel.state.value
        assertEquals("Online now", state.headerInfo.value.title)
        val users = state.users.value
        assertTrue(users.isNotEmpty())
        assertTrue(users.none { it.id == userId })
    }
}
