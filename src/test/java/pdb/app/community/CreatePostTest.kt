package pdb.app.community

import android.app.Application
import pdb.app.AppTest
import pdb.app.Start
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import pdb.app.profilebase.post.CreatePostViewModel
import unnamed.LoadState2

/** D4: writing a post on a board through the create-post view model; an empty post is refused. */
class CreatePostTest : AppTest() {

    private lateinit var app: Application

    @Before
    fun setUp() {
        app = Start.storage(server)
        Start.signIn(server, "dara@example.test")
    }

    @Test
    fun postsTwiceToABoardAndAnEmptyPostIsRefused() {
        val vm = CreatePostViewModel()
        for (title in listOf("First", "Second")) {
            vm.createPost(app, "b2", title, "Hello from $title", null, null, null, null)
            Start.until { vm.loadStateFlow.value.state == LoadState2.SUCCESS }
            assertEquals(title, vm.loadStateFlow.value.result!!.post!!.title())
            vm.reset()
        }
        assertEquals(listOf("First", "Second"), server.store.posts.values.filter { it.boardId == "b2" && it.title in setOf("First", "Second") }.map { it.title })

        vm.createPost(app, "b2", "", "", null, null, null, null)
        Start.until { vm.loadStateFlow.value.state == LoadState2.ERROR }
        assertEquals(LoadState2.ERROR, vm.loadStateFlow.value.state)
    }
}
