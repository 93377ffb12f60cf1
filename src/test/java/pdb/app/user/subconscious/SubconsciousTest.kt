package pdb.app.user.subconscious

import android.app.Application
import pdb.app.Start
import android.os.Looper
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import pdb.app.common.UserContext
import stubserver.StubServer
import unnamed.SubconsciousPage

/** J5: ask a question with a token, read the reading, like it; with no token left, the purchase page. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SubconsciousTest {

    private val server = StubServer()

    @Before
    fun setUp() {
        Start.storage(server)
        Start.signIn(server, "ada@example.test")
        UserContext.current().ensureUserInfo()
    }

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun askReadAndLikeThenNoTokenLeadsToPurchase() {
        server.store.user("u1").questionTokens = 1
        val activity = Robolectric.buildActivity(SubconsciousActivity::class.java).setup().get()
        val vm = activity.getViewModel()
        Start.until { vm.state.value!!.feed.tokens == 1 && vm.state.value!!.feed.cards.size == 3 && UserContext.current().ensureUserInfo().value != null }
        assertEquals(1, vm.state.value!!.feed.tokens)

        vm.askQuestion("Will I find a new friend this month?")
        Start.until { vm.state.value!!.page == SubconsciousPage.Loading }
        assertEquals(0, server.store.user("u1").questionTokens)

        // The reading is ready on the server after a moment; the screen fetches it after its wait.
        Thread.sleep(1700)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        Start.until { vm.state.value!!.page == SubconsciousPage.Result }
        val answer = vm.state.value!!.answer
        assertEquals(SubconsciousPage.Result, vm.state.value!!.page)
        assertTrue(answer.conclusion!!.contains("Will I find a new friend"))

        vm.likeAnswer(answer.id)
        Start.until { server.store.fortunes[answer.id]?.feedback == "like" }
        assertEquals("like", server.store.fortunes[answer.id]?.feedback)

        // No token left: the question is not sent, the token packs are offered instead.
        vm.setPage(SubconsciousPage.Main)
        Start.until { vm.state.value!!.feed.tokens == 0 }
        vm.askQuestion("Is this the right time to move?")
        Start.until { vm.state.value!!.page == SubconsciousPage.Purchased }
        assertEquals(SubconsciousPage.Purchased, vm.state.value!!.page)
        assertEquals(1, server.store.fortunes.size)
    }
}
