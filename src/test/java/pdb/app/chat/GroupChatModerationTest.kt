/*
 * Runs group-chat moderation and mention cases against the test server. groupWith signs in u1,
 * creates a group with u2 and writes one message into the store. openGroup starts the IM client
 * and opens ChatActivity on the group's channel, whose cid is "livestream:" plus the group id.
 * menu long-presses a message and gives the MessageModActionFragment's view. It waits first for
 * roleCache to hold two entries, so the offered actions follow both members' roles. A test that
 * acts as u2 calls signIn before openGroup, so the opened chat is u2's.
 */
package pdb.app.chat

import android.app.Application
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.test.core.app.ApplicationProvider
import io.getstream.chat.android.models.Message
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import pdb.app.AppTest
import pdb.app.Screen
import pdb.app.Start
import pdb.app.im.api.CreateGroupBody
import pdb.app.chat.groups.mention.MentionMemberView
import pdb.app.chat.groups.mention.MentionMembersSheet
import pdb.app.im.api.GroupChatApi
import unnamed.ApiProvider
import unnamed.ImManager
import unnamed.MessageComponents

/**
 * In a group chat's screen, the owner's message menu on a member's message deletes it on the group's server, or bans
 * its sender; a member's menu on the owner's message offers neither delete nor ban, and reports it; their own they delete. "@" in the input
 * mentions a member picked from the group's list (the message names them). A banned member stays in the chat, shown banned (the ban's tip in the input), and may not write.
 */
class GroupChatModerationTest : AppTest() {

    /**
     * ImManager.init runs before initClient, and the lifecycle callback is registered before any
     * activity starts. The intent's groupID extra is always gid, while id defaults to it and may
     * differ. single() fails unless exactly one ChatFragment is attached.
     */
    private fun openGroup(gid: String, channelId: String = gid): ChatFragment {
        val app = ApplicationProvider.getApplicationContext<Application>()
        ImManager.init()
        app.registerActivityLifecycleCallbacks(pdb.app.base.common.ActivityCallBack()) // as App does
        runBlocking { ImManager.initClient() }
        val intent = Intent(app, ChatActivity::class.java).putExtra("channelType", "livestream").putExtra("id", channelId).putExtra("groupID", gid)
        val activity = Start.launch(intent) as ChatActivity
        return activity.supportFragmentManager.fragments.filterIsInstance<ChatFragment>().single()
    }

    /**
     * Depth-first search that checks v itself first, then its children in order, and gives the
     * first MentionMemberView found or null.
     */
    private fun find(v: View?): MentionMemberView? = v as? MentionMemberView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }

    /**
     * Looks only at MessageData entries in the view model's message list and gives the first whose
     * text matches exactly, or null.
     */
    private fun shown(chat: ChatFragment, text: String) =
        chat.getViewModel().messages.value.filterIsInstance<MessageComponents.MessageData>().firstOrNull { it.message.text == text }

    /** Long-presses the message [text] once the group's roles are known; gives its menu. */
    private fun menu(chat: ChatFragment, text: String): View {
        // Two roles means both u1 and u2 are known, so the menu is built with the viewer's role.
        Start.until("the message and the roles") { shown(chat, text) != null && ChatViewModel.roleCache(chat.viewModel).size == 2 }
        chat.onMessageLongClick(shown(chat, text)!!, null)
        // A lambda so that each poll looks the fragment up by tag again, since it is added after
        // the long press.
        val menu = { chat.parentFragmentManager.findFragmentByTag("MessageModActionFragment")?.view }
        Start.until("the message's actions") { menu() != null }
        return menu()!!
    }

    /** Ada (u1) makes a group with u2, where [sender] has written [text]; gives the group's id. */
    private fun groupWith(sender: String, text: String): String {
        Start.storage(server)
        Start.signIn(server, "ada@example.test")
        // The users list holds only u2; the creator, u1, joins the group too, as the role count of
        // two relies on.
        val gid = runBlocking { ApiProvider.create(GroupChatApi::class.java).createGroup(CreateGroupBody(users = listOf("u2"), name = "Film night")).data }.groupChat.id
        server.store.chat.sendMessage(sender, "livestream:$gid", Message(text = text))
        return gid
    }

    @Test
    fun ownerDeletesAMembersMessage() {
        val gid = groupWith("u2", "spam")
        val chat = openGroup(gid)

        menu(chat, "spam").findViewById<View>(pdb.app.base.R.id.common_delete).performClick()
        // Read as u1; the message counts as gone when it is absent or when it has deletedAt set.
        Start.until("the message gone from the server") { server.store.chat.getChannel("u1", "livestream:$gid", 10, 10)!!.messages.none { it.text == "spam" && it.deletedAt == null } }
    }

    @Test
    fun ownerBansAMember() {
        val gid = groupWith("u2", "spam")
        val chat = openGroup(gid)

        menu(chat, "spam").findViewById<View>(R.id.chat_ban_user).performClick()
        Start.until("the member banned") { "u2" in server.store.groups.getValue(gid).banned }
        // The owner's chat is finished before u2 signs in, so the next openGroup makes the only
        // ChatFragment.
        chat.requireActivity().finish()
        // Ben stays in the group's chat, marked banned: his screen shows it, and what he writes is refused.
        Start.signIn(server, "ben@example.test")
        val banned = openGroup(gid)
        // The ban is taken as shown once the fragment reports its input blocked; the hint check
        // then names the ban tip.
        Start.until("the banned state") { banned.isInputBlocked() }
        assertEquals(banned.getString(pdb.app.wording.R.string.chat_banned_from_group_tip), banned.binding.chatInputPanel.binding.etInput.hint?.toString())
        banned.binding.chatInputPanel.binding.etInput.setText("still here")
        banned.binding.chatInputPanel.binding.ivSend.performClick()
        // The refusal is seen through the toast's text, and the server must not hold the text
        // either.
        Start.until("the message refused") { ShadowToast.getTextOfLatestToast() == banned.getString(pdb.app.wording.R.string.chat_message_not_deliverd_content) }
        assertTrue(server.store.chat.getChannel("u1", "livestream:$gid", 10, 10)!!.messages.none { it.text == "still here" })
    }

    @Test
    fun memberReportsButMayNotModerate() {
        // Here u1 wrote "Welcome" and u2 wrote "Oops", so after u2 signs in, one message is
        // another member's and the other is u2's own.
        val gid = groupWith("u1", "Welcome")
        server.store.chat.sendMessage("u2", "livestream:$gid", Message(text = "Oops"))
        Start.signIn(server, "ben@example.test")
        val chat = openGroup(gid)
        val menu = menu(chat, "Welcome")
        assertNull(menu.findViewById<View>(R.id.chat_ban_user))
        assertNull(menu.findViewById<View>(pdb.app.base.R.id.common_delete))
        menu.findViewById<View>(pdb.app.base.R.id.common_report).performClick()
        // The report's entry starts with "message:" followed by the message id that the app's copy
        // of "Welcome" carries.
        Start.until("the report on the group's server") { server.store.groups.getValue(gid).reports.any { it.startsWith("message:${shown(chat, "Welcome")!!.message.id}") } }
        // Their own message they may delete.
        Start.until("the menu closed") { chat.parentFragmentManager.findFragmentByTag("MessageModActionFragment") == null }
        // Waiting for the old menu to close first keeps menu() from finding the earlier fragment
        // by its tag.
        menu(chat, "Oops").findViewById<View>(pdb.app.base.R.id.common_delete).performClick()
        Start.until("their message gone from the server") { server.store.chat.getChannel("u2", "livestream:$gid", 10, 10)!!.messages.none { it.text == "Oops" && it.deletedAt == null } }
    }

    @Test
    fun mentionPicksAMember() {
        val gid = groupWith("u2", "Hi all")
        val chat = openGroup(gid)
        Start.until("the group's roles") { ChatViewModel.roleCache(chat.viewModel).size == 2 }
        val input = chat.binding.chatInputPanel.binding.etInput
        input.setText("Thanks ")
        // The cursor is moved to the end, so the "@" goes after "Thanks ".
        input.setSelection(input.length())
        input.text!!.insert(input.selectionStart, "@") // typed where the cursor is
        val sheet = { find(chat.parentFragmentManager.findFragmentByTag("MentionMembersSheet")?.view) }
        // The sheet's member list fills in later; the test waits until u2 appears in it.
        Start.until("the group's members to mention") { sheet()?.state?.members?.any { it.id == "u2" } == true }
        val ben = sheet()!!.state.members.single { it.id == "u2" }
        assertTrue(Screen.node(sheet(), ben.name)!!.boundsInRoot.height > 0f) // the member's row in view
        // The selection callback is invoked directly with u2's entry rather than through a touch.
        sheet()!!.onRequestSelected!!(ben)
        // trim ignores whitespace around the text, such as a space after the inserted name.
        Start.until("the mention in the input") { input.text.toString().trim() == "Thanks @${ben.name}" }
        chat.binding.chatInputPanel.binding.ivSend.performClick()
        Start.until("the message on the group's chat") { server.store.chat.getChannel("u2", "livestream:$gid", 10, 10)!!.messages.any { it.text == "Thanks @${ben.name}" } }
        // The picked member is the message's mention, which the mention push reads.
        assertEquals(listOf("u2"), server.store.chat.getChannel("u2", "livestream:$gid", 10, 10)!!.messages.single { it.text == "Thanks @${ben.name}" }.mentionedUsers.map { it.id })
    }

    @Test
    fun groupOpenedByItsIdAloneLoadsOlderMessages() {
        val gid = groupWith("u2", "first")
        // 35 more messages, "more 0" to "more 34", on top of "first", make 36 in all.
        repeat(35) { server.store.chat.sendMessage("u2", "livestream:$gid", Message(text = "more $it")) }
        val chat = openGroup(gid, channelId = "") // as a deep link opens it
        Start.until("the latest messages") { shown(chat, "more 34") != null }
        // The first page holds the newest messages, "more 34" among them, but not the oldest one,
        // "first".
        assertNull(shown(chat, "first"))
        // loadMore runs in a coroutine started from the fragment.
        chat.launch { chat.viewModel.loadMore() }
        Start.until("the older messages") { shown(chat, "first") != null }
    }

    @Test
    fun mentionSearchStaysFilteredOnARefresh() {
        val gid = groupWith("u2", "Hi all")
        val chat = openGroup(gid)
        Start.until("the group's roles") { ChatViewModel.roleCache(chat.viewModel).size == 2 }
        val input = chat.binding.chatInputPanel.binding.etInput
        // The input is empty, so "@" goes in at the cursor's start.
        input.text!!.insert(input.selectionStart, "@")
        val sheet = { chat.parentFragmentManager.findFragmentByTag("MentionMembersSheet") as MentionMembersSheet? }
        Start.until("the group's members to mention") { find(sheet()?.view)?.state?.members?.size == 2 }
        val ben = find(sheet()!!.view)!!.state.members.single { it.id == "u2" }
        // The query is u2's name, so the filtered list should hold u2 alone.
        find(sheet()!!.view)!!.onQueryChanged!!(ben.name)
        Start.until("the search's result") { find(sheet()!!.view)!!.state.members == listOf(ben) }
        // A reload of the members must keep the typed filter, which is what the final check reads.
        sheet()!!.viewModel.refreshMembers()
        Start.until("the members reloaded") { sheet()!!.viewModel.uiState.value.members.value != null }
        // Idle lets the sheet's view take up the reloaded state before it is read.
        Start.idle()
        assertEquals(listOf("u2"), find(sheet()!!.view)!!.state.members.map { it.id })
    }
}
