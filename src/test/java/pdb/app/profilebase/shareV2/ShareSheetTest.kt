package pdb.app.profilebase.shareV2

import pdb.app.AppTest
import pdb.app.Start
import android.content.ClipboardManager
import android.content.Context
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import unnamed.ShareLinks

/** K1: a post's share action opens the share sheet; "copy link" copies the text and link and closes it. */
class ShareSheetTest : AppTest() {

    @Test
    fun sharePostSheetCopiesTheLink() {
        val app = Start.storage(server)
        Start.signIn(server, "cleo@example.test")
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val link = ShareLinks.buildPostShareLink("t1", "b1")
        assertTrue(link.endsWith("/post/t1?boardID=b1"))

        // The post menu's share entry opens the sheet through the first share sheet's launcher.
        pdb.app.profilebase.share.ShareToSheet.show(activity.supportFragmentManager, "Which type plans the most?", link, "Post")
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = activity.supportFragmentManager.findFragmentByTag("ShareToSheet") as ShareToSheet
        assertTrue(sheet.view is ShareContainer)

        ShareToSheetCopyLinkAction("Which type plans the most?\n$link", sheet).invoke()
        shadowOf(Looper.getMainLooper()).idle()
        val clip = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals("Which type plans the most?\n$link", clip.getItemAt(0).text.toString())
        assertTrue(activity.supportFragmentManager.findFragmentByTag("ShareToSheet") == null)
    }
}
