/*
 * Checks group management against the test server, each test starting from setUp's Start.storage.
 * Two tests drive ManagerMemberViewModel directly and read its state. The rest go through
 * settings, which creates u1's group with u2, may sign in another user and run before, starts the
 * IM client, opens ChatActivity on the group's livestream channel, and adds
 * ManageGroupInfoFragment over the chat. settings also stores the group id in the gid field that
 * later checks read, so it must run first. Helpers open the moderation and Add pages, pick rows
 * through Compose semantics and confirm sheets, and each test ends on the server store's group or
 * channel.
 */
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
import android.widget.EditText
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.text.AnnotatedString
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.shadows.ShadowDialog
import pdb.app.Screen
import pdb.app.chat.groups.EditGroupNameFragment
import pdb.app.chat.groups.GroupModeratorsFragment
import pdb.app.chat.groups.MemberManagerFragment
import org.junit.Assert.assertTrue
import pdb.app.chat.groups.GroupModerationFragment
import pdb.app.chat.groups.ManageGroupInfoFragment
import pdb.app.chat.groups.ManagerMemberViewModel
import pdb.app.im.api.CreateGroupBody
import pdb.app.im.api.GroupChatApi
import pdb.app.im.api.models.GroupMember2
import unnamed.AddMemberItem
import unnamed.ApiProvider
import pdb.app.base.ui.BaseAdapter
import pdb.app.im.api.IMAPI
import unnamed.ImManager
import unnamed.addFragment
import unnamed.LoadState
import unnamed.MemberOperation
import unnamed.MemberItem
import android.view.ViewGroup
import pdb.app.chat.groups.ManagerGroupMembersView
import pdb.app.repo.user.User

/**
 * The group owner removes a member through ManagerMemberViewModel; the group and its chat channel lose them; a
 * transfer reaches the open chat. In the open chat's group settings the owner converts the group's type and disbands
 * it, shares its invite link, renames it, makes a member moderator and lifts a ban; a member leaves it with a report.
 */
class ManageGroupMembersTest : AppTest() {

    @Before
    fun setUp() {
        Start.storage(server)
    }

    @Test
    fun ownerRemovesAMember() {
        // u1 creates the group with u2 and u3, so it starts with three members.
        Start.signIn(server, "ada@example.test")
        val group = runBlocking {
            ApiProvider.create(GroupChatApi::class.java).createGroup(CreateGroupBody(users = listOf("u2", "u3"), name = "Film night")).data
        }
        val gid = group.groupChat.id
        // u3 is given inline as a GroupMember2 with its id and name, with no fetch from the
        // server.
        val cleo = object : GroupMember2 {
            override val id = "u3"
            override val name = "cleo"
            override val cover: String? = null
            override val mbti = "ISFP"
        }

        // The view model is made without any screen; only its state flow is read.
        val model = ManagerMemberViewModel()
        model.editMembers(MemberOperation.Remove, gid, listOf(cleo))
        // A 10 000 ms deadline, polled in steps of at least 20 ms, allows at most about 500
        // rounds.
        val end = System.currentTimeMillis() + 10_000
        // Loops until the state reaches REQUEST_NEXT. It fails with "remove failed" on ERROR or
        // once the deadline passes. Idling the main looper runs the work posted there, and the
        // sleep gives background calls time to finish.
        while (model.state.value.state.data != LoadState.REQUEST_NEXT) {
            check(model.state.value.state.data != LoadState.ERROR && System.currentTimeMillis() < end) { "remove failed" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertEquals(setOf("u1", "u2"), server.store.groups.getValue(gid).members.keys)
        // Both the group record and its chat channel must have dropped u3; the channel is read as
        // u1.
        assertEquals(setOf("u1", "u2"), server.store.chat.getChannel("u1", "livestream:$gid", 0, 100)!!.members.map { it.user.id }.toSet())
    }

    /** Ada's group with Ben, opened in its chat by [email] (after [before]), whose group settings open from it once the roles are known. */
    private fun settings(email: String, before: () -> Unit = {}): Triple<ChatActivity, ChatFragment, ManageGroupInfoFragment> {
        val app = ApplicationProvider.getApplicationContext<Application>()
        ImManager.init()
        app.registerActivityLifecycleCallbacks(pdb.app.base.common.ActivityCallBack()) // as App does
        Start.signIn(server, "ada@example.test")
        // Stored in the field, so it is set before before() runs and before the tests' later
        // checks read it.
        gid = runBlocking {
            ApiProvider.create(GroupChatApi::class.java).createGroup(CreateGroupBody(users = listOf("u2"), name = "Film night")).data
        }.groupChat.id
        // The creator is always u1; any other account signs in only after the group exists.
        if (email != "ada@example.test") Start.signIn(server, email)
        // before runs as whichever user is signed in at that point, after the group exists but
        // before the IM client starts.
        before()
        // The client starts after the last sign-in, so it connects as the user who opens the chat.
        runBlocking { ImManager.initClient() }
        val chatIntent = Intent(app, ChatActivity::class.java).putExtra("channelType", "livestream").putExtra("id", gid).putExtra("groupID", gid)
        val activity = Start.launch(chatIntent) as ChatActivity
        val chat = activity.supportFragmentManager.fragments.filterIsInstance<ChatFragment>().single()
        // The settings are opened only once u2's role reads "member", so role-dependent rows have
        // their data.
        Start.until("the group's roles") { ChatViewModel.roleCache(chat.viewModel)["u2"] == "member" }

        // The settings fragment goes over the open chat; the lambda below finds it again by type,
        // since it attaches later.
        chat.addFragment(ManageGroupInfoFragment.newInstance(gid))
        val settings = { activity.supportFragmentManager.fragments.filterIsInstance<ManageGroupInfoFragment>().firstOrNull() }
        Start.until("the group settings") { settings()?.view != null }
        return Triple(activity, chat, settings()!!)
    }

    /**
     * lateinit: reading it before settings assigns it throws.
     */
    private lateinit var gid: String

    /** Confirms the sheet that [activity] shows. */
    private fun confirm(activity: ChatActivity) {
        // The confirm sheet is found by its "BottomAction" tag.
        val sheet = { activity.supportFragmentManager.findFragmentByTag("BottomAction")?.view }
        Start.until("the confirm sheet") { sheet() != null }
        sheet()!!.findViewById<View>(pdb.app.common.R.id.tvConfirm).performClick()
    }

    /** The owner hands the group on in the open chat's group settings: the chat reloads the group (GroupChangedEvent) and shows the new roles. */
    @Test
    fun transferInSettingsReloadsTheOpenChat() {
        val (_, chat, settings) = settings("ada@example.test")
        // The map is taken once and read again on each poll, so the check relies on roleCache
        // giving a map that changes in place.
        val roles = ChatViewModel.roleCache(chat.viewModel)
        settings.viewModel.updateGroupOwner(object : GroupMember2 {
            override val id = "u2"
            override val name = "ben"
            override val cover: String? = null
            override val mbti = "INTJ"
        })
        // After the handover u2 must read "admin" and u1 "member", both in the open chat.
        Start.until("the chat to show the new owner") { roles["u2"] == "admin" && roles["u1"] == "member" }
    }

    @Test
    fun ownerConvertsAndDisbands() {
        val (activity, _, settings) = settings("ada@example.test")
        // The type before the switch, so the check can compare against it whatever it was.
        val type = server.store.groups.getValue(gid).type
        Start.until("the owner's rows") { settings.requireView().findViewById<View>(pdb.app.chat.R.id.modAction).visibility == View.VISIBLE }
        Start.until("the group's type shown") { settings.viewModel.uiState.value.isPublic.value != null } // the switch turns from what it shows
        settings.requireView().findViewById<View>(pdb.app.chat.R.id.publicPrivateAction).performClick()
        Start.until("the group's type converted") { server.store.groups.getValue(gid).type != type }

        // The same modAction row id, now clicked for the disband path on the moderation page.
        settings.requireView().findViewById<View>(pdb.app.chat.R.id.modAction).performClick()
        val moderation = { activity.supportFragmentManager.fragments.filterIsInstance<GroupModerationFragment>().firstOrNull()?.view }
        Start.until("the moderation page") { moderation() != null }
        moderation()!!.findViewById<View>(pdb.app.chat.R.id.DisbandAction).performClick()
        confirm(activity)
        // Disbanding removes the group's entry from the store's groups map.
        Start.until("the group disbanded") { gid !in server.store.groups }
    }

    /** Ben muted the group before: its settings show the mute on, and the switch lifts it. */
    @Test
    fun muteSwitchShowsAndLiftsTheMute() {
        // The mute is set in the store for u2 on the group's channel before the client starts, so
        // the settings load it.
        val (_, _, settings) = settings("ben@example.test") { server.store.chat.muteChannel("u2", "livestream:$gid", null) }
        Start.until("the mute shown") { settings.viewModel.uiState.value.muteState.value == true }
        settings.requireView().findViewById<View>(pdb.app.chat.R.id.muteAction).performClick()
        // Lifted means u2's channel mutes hold no entry for this group's cid.
        Start.until("the mute lifted") { server.store.chat.getUser("u2")!!.channelMutes.none { it.channel.cid == "livestream:$gid" } }
    }

    @Test
    fun memberLeavesWithAReport() {
        // Opened as u2, a member, so the settings show the report-and-leave row instead of the
        // owner's rows.
        val (activity, _, settings) = settings("ben@example.test")
        Start.until("the member's rows") { settings.requireView().findViewById<View>(pdb.app.chat.R.id.ReportLeaveAction).visibility == View.VISIBLE }
        settings.requireView().findViewById<View>(pdb.app.chat.R.id.ReportLeaveAction).performClick()
        confirm(activity)
        Start.until("Ben out of the group") { "u2" !in server.store.groups.getValue(gid).members }
        // The leave is recorded as a group report starting with "leave:u2".
        assertTrue(server.store.groups.getValue(gid).reports.any { it.startsWith("leave:u2") })
    }

    /** The invite row shares the group's link; the name row's editor renames the group. */
    @Test
    fun ownerSharesTheInviteLinkAndRenamesTheGroup() {
        val (activity, _, settings) = settings("ada@example.test")
        settings.requireView().findViewById<View>(pdb.app.chat.R.id.shareAction).performClick()
        val sheet = { activity.supportFragmentManager.findFragmentByTag("shareTo") }
        Start.until("the share sheet") { sheet() != null }
        // The share sheet's shareUrl argument must carry the group id and the store's current
        // invite code.
        assertEquals("https://www.main-site.example/join_group?id=$gid&code=${server.store.groups.getValue(gid).inviteCode}", sheet()!!.requireArguments().getString("shareUrl"))

        settings.requireView().findViewById<View>(pdb.app.chat.R.id.nameAction).performClick()
        val editor = { activity.supportFragmentManager.fragments.filterIsInstance<EditGroupNameFragment>().firstOrNull()?.view }
        Start.until("the name editor") { editor() != null }
        editor()!!.findViewById<EditText>(pdb.app.chat.R.id.editUsername).setText("Movie club")
        editor()!!.findViewById<View>(pdb.app.base.R.id.appTopBarConfirm).performClick()
        Start.until("the group renamed") { server.store.groups.getValue(gid).name == "Movie club" }
        // The editor closes once: after the server's answer the group settings stay open.
        Start.until("the answer taken") { settings.viewModel.uiState.value.state.data == LoadState.SUCCESS }
        // Idle runs any pending fragment work, so a second close of the editor would have happened
        // before the check.
        Start.idle()
        assertTrue(settings.isAdded && !settings.isHidden)
    }

    /** The owner's moderation page, opened from the group settings. */
    private fun moderation(activity: ChatActivity, settings: ManageGroupInfoFragment): View {
        // The moderation row is shown only to the owner, so the helper waits for it before
        // clicking.
        Start.until("the owner's rows") { settings.requireView().findViewById<View>(pdb.app.chat.R.id.modAction).visibility == View.VISIBLE }
        settings.requireView().findViewById<View>(pdb.app.chat.R.id.modAction).performClick()
        val page = { activity.supportFragmentManager.fragments.filterIsInstance<GroupModerationFragment>().firstOrNull()?.view }
        Start.until("the moderation page") { page() != null }
        return page()!!
    }

    /** In the member manager that opened, taps [name]'s row and then the done button. */
    private fun pick(activity: ChatActivity, name: String) {
        // Lays out the window, then searches only the first MemberManagerFragment's view for the
        // text, giving null while that page isn't attached.
        fun node(text: String) = activity.window.decorView.run {
            measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            layout(0, 0, 1080, 1920)
            Screen.node(Screen.all(activity.supportFragmentManager).filterIsInstance<MemberManagerFragment>().firstOrNull()?.view, text)
        }
        // Walks from the matched node up through its parents to the first one with an OnClick
        // action and invokes it; first() throws if none has one.
        fun tap(node: SemanticsNode) =
            generateSequence(node) { it.parent }.first { SemanticsActions.OnClick in it.config }.config[SemanticsActions.OnClick].action!!.invoke()
        Start.until("$name in the member list") { node(name) != null }
        tap(node(name)!!)
        // The done button's label is the done string followed by " (1)", so it matches only when
        // one row is picked.
        val done = activity.getString(pdb.app.wording.R.string.common_done) + " (1)"
        Start.until("the done button") { node(done) != null }
        tap(node(done)!!)
    }

    @Test
    fun ownerMakesAMemberModerator() {
        val (activity, _, settings) = settings("ada@example.test")
        // This modAction is the moderation page's own row, found in that page's view rather than
        // in the settings.
        moderation(activity, settings).findViewById<View>(pdb.app.chat.R.id.modAction).performClick()
        val tiles = { Screen.all(activity.supportFragmentManager).filterIsInstance<GroupModeratorsFragment>().firstOrNull()?.view?.findViewById<RecyclerView>(pdb.app.chat.R.id.rcvModerators) }
        // The tile at adapter position 0 is the one clicked to add a moderator.
        Start.until("the add tile") { tiles()?.findViewHolderForAdapterPosition(0) != null }
        tiles()!!.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        pick(activity, "ben")
        // Moderator status is read from the group's members map, where u2's role becomes "mod".
        Start.until("Ben a moderator") { server.store.groups.getValue(gid).members["u2"] == "mod" }

        // "Remove moderator" lists the moderators, where a typed name finds Ben.
        Start.until("the remove tile") { tiles()?.findViewHolderForAdapterPosition(2) != null }
        // The tile at position 2 is the one clicked to remove a moderator, once it has been bound.
        tiles()!!.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        val manager = { Screen.all(activity.supportFragmentManager).filterIsInstance<MemberManagerFragment>().firstOrNull()?.view }
        // The search field is the first semantics node with a SetText action on the member manager
        // page.
        val field = { Screen.nodes(manager()).firstOrNull { SemanticsActions.SetText in it.config } }
        Start.until("the moderators listed") { field() != null && settings.viewModel.uiState.value.managerList.isNotEmpty() }
        // Types "be" through the field's SetText action, which is enough to match u2's name,
        // "ben".
        field()!!.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString("be"))
        Start.until("the search shown") { settings.viewModel.uiState.value.searchMemberList != null }
        Start.idle()
        pick(activity, "ben")
        Start.until("the remove alert") { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<View>(pdb.app.base.R.id.common_done).performClick()
        // Removing the moderator role sets u2 back to "member".
        Start.until("Ben no longer a moderator") { server.store.groups.getValue(gid).members["u2"] == "member" }
    }

    /** Opens the Add page from the settings' member grid. */
    private fun openAdd(settings: ManageGroupInfoFragment) {
        val grid = settings.requireView().findViewById<RecyclerView>(pdb.app.chat.R.id.rvMembers)
        // Gives the adapter position of the AddMemberItem in the member grid, or null while the
        // grid holds none.
        val add = { (0 until (grid.adapter?.itemCount ?: 0)).firstOrNull { (grid.adapter as BaseAdapter<*>).getItemAt(it) is AddMemberItem } }
        Start.until("the add tile") { add()?.let { grid.findViewHolderForAdapterPosition(it) } != null }
        grid.findViewHolderForAdapterPosition(add()!!)!!.itemView.performClick()
    }

    /**
     * The Add page lists the owner's chats to their end, but not a stranger's request she hasn't answered; picking Cleo's
     * adds her. Opened again, it lists the chats it loaded.
     */
    @Test
    fun ownerAddsAMemberFromTheirChats() {
        val (activity, _, settings) = settings("ada@example.test") {
            Start.signIn(server, "dan@example.test")
            // Before the settings open, dan starts a chat with u1, which u1 never answers, and
            // then u1 starts one with u3.
            runBlocking { ApiProvider.create(IMAPI::class.java).createChat(IMAPI.StartChatBody("u1")) }
            Start.signIn(server, "ada@example.test")
            runBlocking { ApiProvider.create(IMAPI::class.java).createChat(IMAPI.StartChatBody("u3")) }
        }
        openAdd(settings)
        // The end of the chats list is read from unbanState reaching NO_MORE.
        Start.until("the chats listed to their end") { settings.viewModel.uiState.value.unbanState == LoadState.NO_MORE }
        // Only u3's chat is offered: u2 is already in the group, and dan's unanswered request is
        // left out.
        assertEquals(listOf("cleo"), settings.viewModel.uiState.value.managerList.map { (it as GroupMember2).name })
        // A typed name finds no more than that list: not Dan's request either.
        val manager = { Screen.all(activity.supportFragmentManager).filterIsInstance<MemberManagerFragment>().single().view!!.let { (it as ViewGroup).getChildAt(0) as ManagerGroupMembersView } }
        // Querying "dan" must give an empty search list, not a server-wide match.
        manager().onRequestQuery!!.invoke("dan")
        Start.until("the search done") { settings.viewModel.uiState.value.searchMemberList != null }
        assertEquals(0, settings.viewModel.uiState.value.searchMemberList!!.size)
        // An empty query clears the search before the pick.
        manager().onRequestQuery!!.invoke("")
        pick(activity, "cleo")
        Start.until("Cleo in the group") { server.store.groups.getValue(gid).members["u3"] == "member" }
        Start.until("the add page closed") { Screen.all(activity.supportFragmentManager).none { it is MemberManagerFragment } }
        openAdd(settings)
        // Reopening must still list u3, since pick waits for that row.
        pick(activity, "cleo")
    }

    /** After a search on the Add page, the Unban page starts clean: no empty view and none of its rows while the banned users load, then those alone. */
    @Test
    fun ownerLiftsABan() {
        val (activity, _, settings) = settings("ada@example.test") {
            // u1 starts a chat with u3 so the Add page has a row to search.
            runBlocking { ApiProvider.create(IMAPI::class.java).createChat(IMAPI.StartChatBody("u3")) }
        }
        // The ban is written straight into the store after the settings open.
        server.store.groups.getValue(gid).banned += "u3"
        openAdd(settings)
        Start.until("the chats listed to their end") { settings.viewModel.uiState.value.unbanState == LoadState.NO_MORE }
        val manager = { Screen.all(activity.supportFragmentManager).filterIsInstance<MemberManagerFragment>().firstOrNull()?.view?.let { (it as ViewGroup).getChildAt(0) as ManagerGroupMembersView } }
        manager()!!.onRequestQuery!!.invoke("cleo")
        Start.until("the search shown") { settings.viewModel.uiState.value.searchMemberList?.isNotEmpty() == true }
        // Closing the Add page through its finish callback, with its search still set, leaves the
        // state the Unban page must not inherit.
        manager()!!.onRequestFinish!!.invoke()
        Start.until("the add page closed") { manager() == null }
        synchronized(server.store) { // the server answers the banned users only after this look
            moderation(activity, settings).findViewById<View>(pdb.app.chat.R.id.unbanAction).performClick()
            Start.until("the unban page") { manager() != null }
            Start.idle()
            // No rows may show while the banned users are still loading, not even the earlier
            // search's rows.
            assertEquals(0, manager()!!.state.listMembers.size)
            assertEquals(LoadState.NONE, manager()!!.state.initLoadState) // an ended empty list would show as empty
        }
        Start.until("the banned listed") { manager()!!.state.listMembers.isNotEmpty() }
        // Once loaded, the rows must be u3 alone, read as the User inside each MemberItem.
        assertEquals(listOf("u3"), manager()!!.state.listMembers.map { ((it as? MemberItem)?.member as? User)?.id })
        pick(activity, "cleo")
        Start.until("the unban alert") { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<View>(pdb.app.base.R.id.common_done).performClick()
        Start.until("Cleo no longer banned") { "u3" !in server.store.groups.getValue(gid).banned }
    }

    /** A member without the right to remove others is refused: the screen gets ERROR, not REQUEST_NEXT, and nobody leaves. */
    @Test
    fun refusedRemovalEndsInError() {
        Start.signIn(server, "ada@example.test")
        val gid = runBlocking {
            ApiProvider.create(GroupChatApi::class.java).createGroup(CreateGroupBody(users = listOf("u2", "u3"), name = "Film night")).data
        }.groupChat.id
        // The removal runs as u2, a plain member of u1's group.
        Start.signIn(server, "ben@example.test")
        val cleo = object : GroupMember2 {
            override val id = "u3"
            override val name = "cleo"
            override val cover: String? = null
            override val mbti = "ISFP"
        }
        val model = ManagerMemberViewModel()
        model.editMembers(MemberOperation.Remove, gid, listOf(cleo))
        // Waits for either end state, so the assertion that follows can tell which one it was.
        Start.until("the refusal") { model.state.value.state.data.let { it == LoadState.ERROR || it == LoadState.REQUEST_NEXT } }
        assertEquals(LoadState.ERROR, model.state.value.state.data)
        // All three members remain after the refused removal.
        assertEquals(setOf("u1", "u2", "u3"), server.store.groups.getValue(gid).members.keys)
    }
}
