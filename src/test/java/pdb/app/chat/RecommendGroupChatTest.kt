package pdb.app.chat

import android.app.Application
import android.content.Intent
import android.net.Uri
import pdb.app.AppTest
import pdb.app.Screen
import pdb.app.Start
import androidx.paging.PagingSource
import androidx.compose.ui.semantics.SemanticsActions
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.annotation.Config
import pdb.app.App
import pdb.app.LauncherActivity
import unnamed.Analytics2
import android.view.View
import androidx.compose.ui.node.RootForTest
import android.view.ViewGroup
import androidx.test.core.app.ApplicationProvider
import org.robolectric.Shadows.shadowOf
import pdb.app.base.router.Router
import pdb.app.chat.groups.ManageGroupInfoFragment
import pdb.app.chat.groups.RecommendGroupChatActivity
import pdb.app.chat.groups.RecommendPageSource
import pdb.app.chat.groups.mention.MentionMemberView
import pdb.app.im.api.CreateGroupBody
import pdb.app.im.api.GroupChatApi
import unnamed.ApiProvider
import unnamed.ContextHolder2
import java.lang.ref.WeakReference
import android.app.Activity
import unnamed.ImManager

/**
 * A public group one user creates is recommended to another, through the page source of the screen that its route
 * opens.
 * A group opened by the invite link its owner shares (/join_group?id=), handed to the launcher, in ChatActivity is joined by
 * writing in it, a typed '@' mentions a member picked from the group's, and its top-bar menu opens the group's info.
 */
class RecommendGroupChatTest : AppTest() {

    @Before
    fun setUp() {
        Start.storage(server)
        ContextHolder2.setActivity(WeakReference<Activity>(null)) // a new app holds no screen of an earlier test
    }

    @Test
    fun createdGroupIsRecommendedToOthers() {
        Start.signIn(server, "ada@example.test")
        val created = runBlocking { ApiProvider.create(GroupChatApi::class.java).createGroup(CreateGroupBody(name = "Chess club", groupChatType = "public")) }
        assertEquals("", created.error.code)

        Start.signIn(server, "ben@example.test")
        val page = runBlocking { RecommendPageSource().load(PagingSource.LoadParams.Refresh(null, 10, false)) } as PagingSource.LoadResult.Page
        assertEquals(listOf("Chess club"), page.data.map { it.name })
        assertEquals(false, page.data.single().joined)

        // The route the chats and connect tabs take opens the screen that pages them.
        Router.toRecommendGroups()
        val activity = Start.launch(shadowOf(ApplicationProvider.getApplicationContext<Application>()).nextStartedActivity)
        assertTrue(activity is RecommendGroupChatActivity)
        Start.until("the screen's title") { "Recommend groups" in Screen.texts(activity) }

        // Its rows show the server's groups; a tapped one opens in the chat screen, where writing joins it.
        // Robolectric lays the list out (and so composes its rows) only when asked, as a drawn screen would be.
        val root = activity.window.decorView
        fun laidOut(v: View): View = v.also { if (it is RootForTest) it.measureAndLayoutForTest() else if (it is ViewGroup) for (i in 0 until it.childCount) laidOut(it.getChildAt(i)) }
        Start.until("the group's row") { Screen.node(laidOut(root), "Chess club") != null }
        ImManager.init()
        runBlocking { ImManager.initClient() }
        Screen.node(root, "Chess club")!!.config[SemanticsActions.OnClick].action!!()
        val chat = Start.launch(shadowOf(ApplicationProvider.getApplicationContext<Application>()).nextStartedActivity) as ChatActivity
        val fragment = chat.supportFragmentManager.fragments.filterIsInstance<ChatFragment>().single()
        Start.until("the group's channel") { fragment.getViewModel().channelState?.value != null }
        fragment.binding.chatInputPanel.binding.etInput.setText("Hi all")
        fragment.binding.chatInputPanel.binding.ivSend.performClick()
        Start.until("Ben in the group") { server.store.groups.getValue(created.data.id).members.size == 2 }
    }

    @Test
    fun nextPageFollowsTheCursor() {
        Start.signIn(server, "ada@example.test")
        val api = ApiProvider.create(GroupChatApi::class.java)
        runBlocking { (1..11).forEach { api.createGroup(CreateGroupBody(name = "Group $it", groupChatType = "public")) } }

        // The server answers ten a page: the second page holds the eleventh group, and it is the last.
        Start.signIn(server, "ben@example.test")
        val source = RecommendPageSource()
        val first = runBlocking { source.load(PagingSource.LoadParams.Refresh(null, 10, false)) } as PagingSource.LoadResult.Page
        val next = runBlocking { source.load(PagingSource.LoadParams.Append(first.nextKey!!, 10, false)) } as PagingSource.LoadResult.Page
        assertEquals((1..11).map { "Group $it" }.toSet(), (first.data + next.data).map { it.name }.toSet())
        assertEquals(null, next.nextKey)
    }

    @Test
    @Config(application = App::class)
    fun groupLinkJoinsByWriting() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val ada = Start.signIn(server, "ada@example.test")
        val group = runBlocking { ApiProvider.create(GroupChatApi::class.java).createGroup(CreateGroupBody(name = "Chess club", groupChatType = "public")).data }
        val link = runBlocking { ApiProvider.create(GroupChatApi::class.java).getInviteLink(group.id).data }.link
        Start.member(server, "ben", "ben@example.test")
        val ben = Start.signIn(server, "ben@example.test").user.userID
        Analytics2.getStore().putBoolean("isIntroShown", true)
        runBlocking { ImManager.initClient() }

        // The invite link Ada shared, opened from outside the app: the launcher takes it.
        val activity = Start.launch(Intent(Intent.ACTION_VIEW, Uri.parse(link), app, LauncherActivity::class.java)) as ChatActivity
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<ChatFragment>().single()
        Start.until("the group's channel") { fragment.getViewModel().channelState?.value != null }
        // Not in the group yet, Ben is told that writing joins it.
        Start.until("the join hint") { fragment.binding.chatInputPanel.binding.etInput.hint?.toString() == activity.getString(pdb.app.wording.R.string.group_chat_join_input_hint) }
        fragment.binding.chatInputPanel.binding.etInput.setText("Hi all")
        fragment.binding.chatInputPanel.binding.ivSend.performClick()
        // The server adds Ben and then his message in one answer, under its store's lock: read under it, not between them.
        Start.until("Ben in the group") { synchronized(server.store) { server.store.groups.getValue(group.id).members[ben] == "member" } }
        assertEquals("Hi all", server.store.groups.getValue(group.id).messages.last()["text"])

        // A typed '@' opens the group's members; the one picked goes into the input as a mention.
        val input = fragment.binding.chatInputPanel.binding.etInput
        input.setText("@")
        input.setSelection(1)
        val sheet = { activity.supportFragmentManager.findFragmentByTag("MentionMembersSheet")?.view as? ViewGroup }
        Start.until("the members sheet") { sheet() != null }
        val members = sheet()!!.getChildAt(0) as MentionMemberView
        Start.until("the group's members") { members.state.members.any { it.id == ada.user.userID } }
        val pick = members.state.members.first { it.id == ada.user.userID }
        members.onRequestSelected!!(pick)
        Start.until("the mention in the input") { input.text.toString() == "@${pick.name}  " }

        activity.findViewById<View>(pdb.app.fundation.R.id.ivMore).performClick()
        Start.until("the group's info") { activity.supportFragmentManager.fragments.any { it is ManageGroupInfoFragment && it.isVisible } }
    }
}
