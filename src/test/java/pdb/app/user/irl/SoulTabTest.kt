package pdb.app.user.irl

import android.app.Application
import pdb.app.Start
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import pdb.app.repo.connect.BubbleItem
import pdb.app.user.irl.soul.SoulViewModel
import stubserver.StubServer
import unnamed.ApiProvider
import pdb.app.repo.BubbleMessage
import unnamed.BubbleService
import unnamed.LoadState2

/** H6: the soul tab shows other users' bubbles and the entrance tabs from the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SoulTabTest {

    @get:Rule
    val server = StubServer()

    @Before
    fun setUp() {
        Start.storage(server)
        ApiProvider.accessToken = null
    }

    @Test
    fun soulTabListsBubblesAndEntrances() {
        Start.signIn(server, "ada@example.test")
        runBlocking { ApiProvider.create(BubbleService::class.java).send(BubbleMessage("all", "anyone up for coffee?")) }
        val me = Start.signIn(server, "ben@example.test")
        Start.use(me)

        val vm = SoulViewModel()
        vm.refreshSoul()
        Start.until { vm.state.value.initState != LoadState2.LOADING && vm.state.value.initState != LoadState2.NONE }
        val state = vm.state.value
        assertEquals(LoadState2.SUCCESS, state.initState)
        assertEquals(listOf("“anyone up for coffee?”"), state.plants.map(BubbleItem::content))
        assertEquals("planePlane", state.showPaperPlane?.type)
        assertEquals(listOf("groupChat", "community"), state.communityTabs)
        // The stories entrance shows only while IRL is enabled in the user's configs.
        assertNull(state.storyCover)
    }
}
