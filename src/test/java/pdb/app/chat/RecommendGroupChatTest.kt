package pdb.app.chat

import android.app.Application
import pdb.app.Start
import androidx.paging.PagingSource
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import pdb.app.chat.groups.RecommendPageSource
import pdb.app.im.api.CreateGroupBody
import pdb.app.im.api.GroupChatApi
import stubserver.StubServer
import unnamed.ApiProvider

/** F6: a public group one user creates is recommended to another, through the screen's page source. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RecommendGroupChatTest {
    private val server = StubServer()

    @Before
    fun setUp() {
        Start.storage(server)
    }

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun createdGroupIsRecommendedToOthers() = runBlocking {
        Start.signIn(server, "ada@example.test")
        val created = ApiProvider.create(GroupChatApi::class.java).createGroup(CreateGroupBody(name = "Chess club", groupChatType = "public"))
        assertEquals("", created.error.code)

        Start.signIn(server, "ben@example.test")
        val page = RecommendPageSource().load(PagingSource.LoadParams.Refresh(null, 10, false)) as PagingSource.LoadResult.Page
        assertEquals(listOf("Chess club"), page.data.map { it.name })
        assertEquals(false, page.data.single().joined)
    }
}
