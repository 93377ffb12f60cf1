package pdb.app.repo

import androidx.fragment.app.FragmentActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import pdb.app.AppTest
import pdb.app.Start
import pdb.app.common.UserContext
import pdb.app.profilebase.board.join.JoinBoardSheet
import unnamed.ApiProvider
import unnamed.BoardApi

/** A board without join rules is joined with one tap of a list's join button (JoinBoardTask through the user's task queue). */
class BoardDirectJoinTest : AppTest() {

    @Test
    fun joinButtonJoinsAtOnce() {
        Start.screen(server, "cleo@example.test")
        val me = UserContext.current()
        val board = runBlocking { ApiProvider.create(BoardApi::class.java).fetchBoards(null, null) }.data.result!!.first { it.id == "b2" }
        val fm = Robolectric.buildActivity(FragmentActivity::class.java).setup().get().supportFragmentManager
        assertTrue(JoinBoardSheet.joinBoard(fm, me, board, null, 0))
        Start.until("the server counts the member") { me.getUserId() in server.store.board("b2").members }
    }
}
