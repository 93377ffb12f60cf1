package pdb.app.community

import pdb.app.AppTest
import pdb.app.Start
import androidx.lifecycle.viewModelScope
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import pdb.app.repo.common.VoteType
import unnamed.LoadState2

/** D1: the community home's trending feed loads through the home view model, and an up-vote reaches the server. */
class CommunityFeedVoteTest : AppTest() {

    @Before
    fun setUp() {
        Start.screen(server, "cleo@example.test")
    }

    @Test
    fun trendingFeedThenUpVote() {
        val home = HomeCommunityViewModel()
        val feed = home.trendingFeed()
        feed.load(home.viewModelScope, "u3", true)
        Start.until { feed.state().value.loadState.let { it != LoadState2.LOADING && it != LoadState2.NONE } }
        val posts = feed.state().value.items!!
        assertTrue(posts.map { it.title() }.containsAll(listOf("Which type plans the most?", "Hi all")))

        val hiAll = posts.first { it.id() == "t2" }
        home.likeOP(hiAll.boardId(), hiAll.id(), null, posts.indexOf(hiAll), VoteType.like())
        Start.until { server.store.posts["t2"]!!.votes["u3"] == 1 }
        assertEquals(1, server.store.posts["t2"]!!.votes["u3"])
    }
}
