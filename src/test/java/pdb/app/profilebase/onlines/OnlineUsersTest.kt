package pdb.app.profilebase.onlines

import android.app.Application
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import pdb.app.AppTest
import pdb.app.Start
import unnamed.OnlineSource

/** B9: the online users screen of a personality page lists the users online with its header, the viewer left out. */
class OnlineUsersTest : AppTest() {

    private lateinit var app: Application
    private lateinit var userId: String

    @Before
    fun setUp() {
        app = Start.storage(server)
        userId = Start.signIn(server, "ann@example.test").user.userID
    }

    @Test
    fun onlineUsersScreenListsUsersWithHeader() {
        val intent = Intent(app, OnlineUserDetailsActivity::class.java).putExtra("sourceType", OnlineSource.Personality).putExtra("id", "INTJ")
        val activity = Start.launch(intent) as FragmentActivity
        val screen = activity.supportFragmentManager.fragments.filterIsInstance<OnlineUsersDetailFragment>().single()
        val state = screen.viewModel.state
        Start.until("users listed") { state.value.users.value.isNotEmpty() }
        assertEquals("Online now", state.value.headerInfo.value.title)
        assertTrue(state.value.users.value.none { it.id == userId })
    }
}
