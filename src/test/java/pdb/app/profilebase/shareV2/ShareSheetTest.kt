package pdb.app.profilebase.shareV2

import android.content.ClipboardManager
import android.content.Context
import android.view.View
import androidx.compose.ui.semantics.SemanticsActions
import org.junit.Assert.assertTrue
import org.junit.Test
import pdb.app.AppTest
import pdb.app.Screen
import pdb.app.Start
import pdb.app.common.report.boardWithPost
import pdb.app.common.report.postMenu
import pdb.app.wording.R as WordingR

/**
 * K1: a post's share entry on its board opens the share sheet; "copy link" copies the post's link and closes the sheet.
 */
class ShareSheetTest : AppTest() {

    @Test
    fun sharePostSheetCopiesTheLink() {
        val board = boardWithPost(server)
        postMenu(board).findViewById<View>(pdb.app.base.R.id.common_share).performClick()
        val sheet = { board.supportFragmentManager.findFragmentByTag("ShareToSheet") as? ShareToSheet }
        Start.until("the share sheet") { sheet()?.view is ShareContainer }
        val copy = board.getString(WordingR.string.share_copy_link)
        Start.until("its copy-link cell") { Screen.node(sheet()!!.view, copy) != null }
        Screen.node(sheet()!!.view, copy)!!.config[SemanticsActions.OnClick].action!!.invoke()
        Start.until("the sheet closed") { sheet() == null }
        val clip = (board.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text.toString()
        assertTrue(clip, clip.endsWith("/post/t1?boardID=b1"))
        board.finish()
    }
}
