package pdb.app.community

import pdb.app.AppTest
import pdb.app.Start
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import pdb.app.profilebase.board.BoardWikiDetailViewModel
import pdb.app.profilebase.board.join.JoinBoardViewModel
import unnamed.LoadState2

/** D2: a board's wiki (rules, top posts) and joining it, through the board screens' view models. */
class BoardJoinTest : AppTest() {

    @Before
    fun setUp() {
        Start.screen(server, "cleo@example.test")
    }

    @Test
    fun wikiThenJoinAndAnUnknownBoardFails() {
        val wiki = BoardWikiDetailViewModel()
        wiki.loadBoard("b1")
        Start.until { wiki.uiState.value.state == LoadState2.SUCCESS && wiki.uiState.value.boardDetailData != null }
        assertEquals("General", wiki.uiState.value.boardDetailData!!.name)
        assertEquals(listOf("Which type plans the most?"), wiki.uiState.value.posts!!.map { (it as pdb.app.repo.community.CommunityPost).title() })

        val join = JoinBoardViewModel()
        join.loadBoard("b2")
        Start.until { join.boardState.value.state == LoadState2.SUCCESS }
        assertEquals("Introductions", join.boardState.value.result!!.name)
        join.submitJoin(null, 0)
        Start.until { join.state.value == LoadState2.SUCCESS }
        assertTrue(server.store.board("b2").members.size == 2)

        join.loadBoard("nope")
        Start.until { join.boardState.value.state == LoadState2.ERROR }
        assertEquals(LoadState2.ERROR, join.boardState.value.state)
    }
}
