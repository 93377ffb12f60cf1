package pdb.app.chat

import pdb.app.AppTest
import pdb.app.Start
import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import android.view.View
import org.junit.Assert.assertTrue
import pdb.app.chat.groups.GroupModerationFragment
import pdb.app.chat.groups.ManageGroupInfoFragment
import pdb.app.chat.groups.ManagerMemberViewModel
import pdb.app.im.api.CreateGroupBody
import pdb.app.im.api.GroupChatApi
import pdb.app.im.api.models.GroupMember2
import unnamed.ApiProvider
import unnamed.ImManager
import unnamed.addFragment
import unnamed.LoadState2
import unnamed.MemberOperation

/**
 * F5: the group owner removes a member through ManagerMemberViewModel; the group and its chat channel lose them; a
 * transfer reaches the open chat. In the open chat's group settings the owner converts the group's type and disbands
 * it; a member leaves it with a report.
 */
class ManageGroupMembersTest : AppTest() {

    @Before
    fun setUp() {
        Start.storage(server)
    }

    @Test
    fun ownerRemovesAMember() {
        Start.signIn(server, "ada@example.test")
        val group = runBlocking {
            ApiProvider.create(GroupChatApi::class.java).createGroup(CreateGroupBody(users = listOf("u2", "u3"), name = "Film night")).data
        }
        val gid = group.groupChat.id
        val cleo = object : GroupMember2 {
            override val id = "u3"
            override val name = "cleo"
            override val cover: String? = null
            override val mbti = "ISFP"
        }

        val model = ManagerMemberViewModel()
        model.editMembers(MemberOperation.Remove, gid, listOf(cleo))
        val end = System.currentTimeMillis() + 10_000
        while (model.state.value.state.data != LoadState2.REQUEST_NEXT) {
            check(model.state.value.state.data != LoadState2.ERROR && System.currentTimeMillis() < end) { "remove failed" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertEquals(setOf("u1", "u2"), server.store.groups.getValue(gid).members.keys)
        assertEquals(setOf("u1", "u2"), server.store.chat.getChannel("u1", "livestream:$gid", 0, 100)!!.members.map { it.user.id }.toSet())
    }

    /** Ada's group with Ben, opened in its chat by [email], whose group settings open from it once the roles are known. */
    private fun settings(email: String): Triple<ChatActivity, ChatFragment, ManageGroupInfoFragment> {
        val app = ApplicationProvider.getApplicationContext<Application>()
        ImManager.init()
        app.registerActivityLifecycleCallbacks(pdb.app.base.common.ActivityCallBack()) // as App does
        Start.signIn(server, "ada@example.test")
        gid = runBlocking {
            ApiProvider.create(GroupChatApi::class.java).createGroup(CreateGroupBody(users = listOf("u2"), name = "Film night")).data
        }.groupChat.id
        if (email != "ada@example.test") Start.signIn(server, email)
        runBlocking { ImManager.initClient() }
        val chatIntent = Intent(app, ChatActivity::class.java).putExtra("channelType", "livestream").putExtra("id", gid).putExtra("groupID", gid)
        val activity = Start.launch(chatIntent) as ChatActivity
        val chat = activity.supportFragmentManager.fragments.filterIsInstance<ChatFragment>().single()
        Start.until("the group's roles") { ChatViewModel.roleCache(chat.viewModel)["u2"] == "member" }

        chat.addFragment(ManageGroupInfoFragment.newInstance(gid))
        val settings = { activity.supportFragmentManager.fragments.filterIsInstance<ManageGroupInfoFragment>().firstOrNull() }
        Start.until("the group settings") { settings()?.view != null }
        return Triple(activity, chat, settings()!!)
    }

    private lateinit var gid: String

    /** Confirms the sheet that [activity] shows. */
    private fun confirm(activity: ChatActivity) {
        val sheet = { activity.supportFragmentManager.findFragmentByTag("BottomAction")?.view }
        Start.until("the confirm sheet") { sheet() != null }
        sheet()!!.findViewById<View>(pdb.app.common.R.id.tvConfirm).performClick()
    }

    /** The owner hands the group on in the open chat's group settings: the chat reloads the group (GroupChangedEvent) and shows the new roles. */
    @Test
    fun transferInSettingsReloadsTheOpenChat() {
        val (_, chat, settings) = settings("ada@example.test")
        val roles = ChatViewModel.roleCache(chat.viewModel)
        settings.viewModel.updateGroupOwner(object : GroupMember2 {
            override val id = "u2"
            override val name = "ben"
            override val cover: String? = null
            override val mbti = "INTJ"
        })
        Start.until("the chat to show the new owner") { roles["u2"] == "admin" && roles["u1"] == "member" }
    }

    @Test
    fun ownerConvertsAndDisbands() {
        val (activity, _, settings) = settings("ada@example.test")
        val type = server.store.groups.getValue(gid).type
        Start.until("the owner's rows") { settings.requireView().findViewById<View>(pdb.app.chat.R.id.modAction).visibility == View.VISIBLE }
        settings.requireView().findViewById<View>(pdb.app.chat.R.id.publicPrivateAction).performClick()
        Start.until("the group's type converted") { server.store.groups.getValue(gid).type != type }

        settings.requireView().findViewById<View>(pdb.app.chat.R.id.modAction).performClick()
        val moderation = { activity.supportFragmentManager.fragments.filterIsInstance<GroupModerationFragment>().firstOrNull()?.view }
        Start.until("the moderation page") { moderation() != null }
        moderation()!!.findViewById<View>(pdb.app.chat.R.id.DisbandAction).performClick()
        confirm(activity)
        Start.until("the group disbanded") { gid !in server.store.groups }
    }

    @Test
    fun memberLeavesWithAReport() {
        val (activity, _, settings) = settings("ben@example.test")
        Start.until("the member's rows") { settings.requireView().findViewById<View>(pdb.app.chat.R.id.ReportLeaveAction).visibility == View.VISIBLE }
        settings.requireView().findViewById<View>(pdb.app.chat.R.id.ReportLeaveAction).performClick()
        confirm(activity)
        Start.until("Ben out of the group") { "u2" !in server.store.groups.getValue(gid).members }
        assertTrue(server.store.groups.getValue(gid).reports.any { it.startsWith("leave:u2") })
    }

    /** A member without the right to remove others is refused: the screen gets ERROR, not REQUEST_NEXT, and nobody leaves. */
    @Test
    fun refusedRemovalEndsInError() {
        Start.signIn(server, "ada@example.test")
        val gid = runBlocking {
            ApiProvider.create(GroupChatApi::class.java).createGroup(CreateGroupBody(users = listOf("u2", "u3"), name = "Film night")).data
        }.groupChat.id
        Start.signIn(server, "ben@example.test")
        val cleo = object : GroupMember2 {
            override val id = "u3"
            override val name = "cleo"
            override val cover: String? = null
            override val mbti = "ISFP"
        }
        val model = ManagerMemberViewModel()
        model.editMembers(MemberOperation.Remove, gid, listOf(cleo))
        Start.until("the refusal") { model.state.value.state.data.let { it == LoadState2.ERROR || it == LoadState2.REQUEST_NEXT } }
        assertEquals(LoadState2.ERROR, model.state.value.state.data)
        assertEquals(setOf("u1", "u2", "u3"), server.store.groups.getValue(gid).members.keys)
    }
}
