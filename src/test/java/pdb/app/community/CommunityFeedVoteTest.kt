package pdb.app.community

import android.app.Activity
import android.app.Application
import androidx.compose.ui.semantics.SemanticsActions
import java.lang.ref.WeakReference
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import pdb.app.AppTest
import pdb.app.Screen
import pdb.app.Start
import pdb.app.base.common.ActivityCallBack
import pdb.app.base.router.Router
import unnamed.ContextHolder2

/**
 * A post voted from its row in a board's feed (the board the community home opens; the home's own cards show the
 * count and offer no vote): the up-vote reaches the server and the row counts it, a second tap takes it back.
 */
class CommunityFeedVoteTest : AppTest() {

    @Test
    fun upVoteFromAFeedRowThenTakeItBack() {
        ContextHolder2.setActivity(WeakReference<Activity>(null)) // routes start from the screen shown; a new app shows none of an earlier test's
        val app: Application = Start.screen(server, "cleo@example.test")
        app.registerActivityLifecycleCallbacks(ActivityCallBack())
        Router.toBoard("b1")
        val board = Start.launch(shadowOf(app).nextStartedActivity)
        fun tap(text: String) = Screen.node(board.window.decorView, text)!!.config[SemanticsActions.OnClick].action!!.invoke()

        Start.until("ben's up-vote on the row") { Screen.node(board.window.decorView, "▲ 1") != null }
        tap("▲ 1")
        Start.until("my up-vote at the server") { server.store.posts.getValue("t1").votes["u3"] == 1 }
        Start.until("two up-votes on the row") { Screen.node(board.window.decorView, "▲ 2") != null }
        tap("▲ 2") // a second tap takes it back
        Start.until("my up-vote taken back") { "u3" !in server.store.posts.getValue("t1").votes }
        Start.until("one up-vote on the row") { Screen.node(board.window.decorView, "▲ 1") != null }
        board.finish()
    }
}
