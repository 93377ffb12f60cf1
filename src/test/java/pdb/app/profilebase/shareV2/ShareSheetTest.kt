package pdb.app.profilebase.shareV2

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import pdb.app.base.web.WebBrowserActivity
import android.view.View
import androidx.compose.ui.semantics.SemanticsActions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import pdb.app.chat.ChatActivity
import pdb.app.chat.ChatFragment
import pdb.app.im.api.IMAPI
import unnamed.ApiProvider
import unnamed.ImManager
import pdb.app.AppTest
import pdb.app.Screen
import pdb.app.Start
import pdb.app.common.report.boardWithPost
import pdb.app.common.report.postMenu
import pdb.app.wording.R as WordingR

/**
 * A post's share entry on its board opens the share sheet; "copy link" copies the post's link and closes the sheet;
 * a friend tapped in its row of chats opens her chat with the post's link in the input, which the send button sends;
 * a chemistry page's share shows its sticker.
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

    /** "More" hands the post's link to the system's share chooser. */
    @Test
    fun moreSharesTheLinkThroughTheChooser() {
        val board = boardWithPost(server)
        postMenu(board).findViewById<View>(pdb.app.base.R.id.common_share).performClick()
        val sheet = { board.supportFragmentManager.findFragmentByTag("ShareToSheet") as? ShareToSheet }
        val more = board.getString(WordingR.string.common_more)
        Start.until("its more cell") { Screen.node(sheet()?.view, more) != null }
        Screen.node(sheet()!!.view, more)!!.config[SemanticsActions.OnClick].action!!.invoke()
        val chooser = shadowOf(board.application).nextStartedActivity
        assertTrue("a chooser started", chooser?.action == Intent.ACTION_CHOOSER)
        val text = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT).orEmpty()
        assertTrue(text, text.endsWith("/post/t1?boardID=b1"))
        board.finish()
    }

    @Test
    fun sharePostToAFriendsChat() {
        val board = boardWithPost(server)
        ImManager.init() // as App does
        // Cleo and Ada follow each other: the chat Cleo opens with her is a friends' chat.
        val chat = runBlocking { ApiProvider.create(IMAPI::class.java).createChat(IMAPI.StartChatBody("u1")).data.chatChannelInfo }
        runBlocking { ImManager.initClient() }
        postMenu(board).findViewById<View>(pdb.app.base.R.id.common_share).performClick()
        val sheet = { board.supportFragmentManager.findFragmentByTag("ShareToSheet") as? ShareToSheet }
        Start.until("Ada in the row of friends") { Screen.node(sheet()?.view, "ada") != null }
        Screen.node(sheet()!!.view, "ada")!!.config[SemanticsActions.OnClick].action!!.invoke()
        Start.until("the sheet closed") { sheet() == null }

        val screen = Start.launch(shadowOf(board.application).nextStartedActivity) as ChatActivity
        val input = Screen.shown<ChatFragment>(screen).binding.chatInputPanel.binding
        assertTrue(input.etInput.text.toString(), input.etInput.text.toString().endsWith("/post/t1?boardID=b1"))
        val sent = { server.store.chat.getChannel("u1", "messaging:${chat.channelID}", 10, 10)?.messages.orEmpty() }
        // The send button acts once the chat is bound.
        Start.until("the link on the chat server") {
            if (!input.etInput.text.isNullOrEmpty()) input.ivSend.performClick()
            sent().any { it.text.endsWith("/post/t1?boardID=b1") }
        }
        screen.finish()
        board.finish()
    }

    /**
     * A chemistry page's share opens the sheet with its sticker: Cleo's (ISFP) first functions across Ada's (INTJ) of the other attitude;
     * its story cell shares the card as a picture that the receiving app may read.
     */
    @Test
    fun chemistryPageSharesItsSticker() {
        val app = Start.screen(server, "cleo@example.test")
        val url = "https://www.quizhub.example/chemistry?to_type=user&to_id=u1"
        val page = Start.launch(Intent(app, WebBrowserActivity::class.java).putExtra("Url", url)) as FragmentActivity
        page.findViewById<View>(pdb.app.base.R.id.appTopBarShare).performClick()
        val sheet = { page.supportFragmentManager.findFragmentByTag("ShareToSheet") as? ShareToSheet }
        Start.until("Fi across Fe on the sticker") { Screen.node(sheet()?.view, "Fi") != null && Screen.node(sheet()!!.view, "Fe") != null }
        Screen.node(sheet()!!.view, page.getString(WordingR.string.share_story))!!.config[SemanticsActions.OnClick].action!!.invoke()
        Start.until("the sheet closed") { sheet() == null }
        val sent = shadowOf(page.application).nextStartedActivity
        assertEquals("image/png", sent?.type)
        assertEquals("content", sent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)?.scheme)
        assertTrue("a read grant", sent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        page.finish()
    }
}
