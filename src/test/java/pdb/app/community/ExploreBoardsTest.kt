package pdb.app.community

import android.app.Application
import pdb.app.Start
import android.os.Looper
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import pdb.app.profilebase.board.explore.ExploreBoardViewModel
import pdb.app.repo.board.Board
import stubserver.StubServer
import unnamed.LoadState2

/** D3: the explore-boards screen's view model against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ExploreBoardsTest {

    private val server = StubServer()

    @Before
    fun setUp() {
        Start.storage(server)
    }

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun boardTypesThenTheBoardsOfEachTypeAndAnUnknownTypeFails() = runBlocking {
        val vm = ExploreBoardViewModel()
        vm.loadInitialData()
        val deadline = System.currentTimeMillis() + 10_000
        while (vm.tabState.value.state != LoadState2.SUCCESS && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        val tabs = vm.tabState.value.result!!.types
        assertEquals(listOf("general", "subcategory", "profile"), tabs.map { it.id })

        vm.selectTab(tabs[0])
        val boards = vm.boardFlow().toList().flatMap { it.items.orEmpty() }.map { (it as Board).name }
        assertEquals(listOf("General", "Introductions"), boards)

        vm.selectTab(ExploreBoardViewModel.BoardTypeTab("nope", "Nope"))
        assertTrue(vm.boardFlow().toList().last().loadState == LoadState2.ERROR)
    }
}
