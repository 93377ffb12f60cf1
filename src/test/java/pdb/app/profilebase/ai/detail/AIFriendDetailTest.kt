package pdb.app.profilebase.ai.detail

import android.app.Activity
import android.app.Application
import android.view.View
import android.widget.TextView
import androidx.core.view.children
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView
import pdb.app.AppTest
import pdb.app.Screen
import pdb.app.Start
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import pdb.app.base.router.Router
import pdb.app.common.billing.UsernameView
import pdb.app.fundation.R
import pdb.app.fundation.ai.AIFriendsAdapter
import pdb.app.fundation.ai.AIMentionView
import pdb.app.profilebase.post.CreateOrUpdatePostActivity
import pdb.app.repo.ai.AIFriendBean
import pdb.app.profilebase.FeedsAdapter
import pdb.app.repo.post.UAPostReply
import pdb.app.repo.ai.CreateAIFriendBody
import pdb.app.user.relationship.UserFollowListFragmentFragment
import unnamed.AiFriendApi
import unnamed.ApiProvider
import unnamed.EventBus
import unnamed.FollowEvent

/**
 * Another user's AI friend opens on its page from the AI friends of its profile's page and can be followed from there
 * (the profile's AI friends show it followed); its Talk button opens the post form with the friend mentioned; a follow
 * the server refuses (the friend is gone) is undone.
 */
class AIFriendDetailTest : AppTest() {

    private lateinit var app: Application

    /** The profile page the friend was opened from. */
    private lateinit var page: Activity

    @Before
    fun setUp() {
        app = Start.storage(server)
    }

    /** ada's AI friend "Sage" of the profile p1, opened by ben from the AI friends of that profile's page. */
    private fun openSage(): Pair<String, FragmentAIFriendDetail> {
        Start.signIn(server, "ada@example.test")
        val id = runBlocking { ApiProvider.create(AiFriendApi::class.java).createAIFriend(CreateAIFriendBody(name = "Sage", bio = "Calm advice", relatedProfileID = "p1")) }
            .data!!.communityAIFriend.id
        Start.signIn(server, "ben@example.test")
        Router.toProfile("p1")
        page = Start.launch(shadowOf(app).nextStartedActivity)
        val row = { page.findViewById<RecyclerView>(R.id.rvFriends)?.children?.firstOrNull { it.findViewById<UsernameView>(R.id.tvName)?.getTextView()?.text?.toString() == "Sage" } }
        Start.until("the friend among the profile's AI friends") { row() != null }
        row()!!.performClick()
        val activity = Start.launch(shadowOf(app).nextStartedActivity) as FragmentActivity
        assertTrue(activity is AiFriendDetailActivity)
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<FragmentAIFriendDetail>().single()
        Start.until("the friend") { fragment.view?.findViewById<TextView>(R.id.tvName)?.text?.startsWith("Sage") == true }
        return id to fragment
    }

    @Test
    fun opensAndFollowsAnAIFriend() {
        server.store.replies["r9"] = stubserver.Reply("r9", "t1", "b1", "u3", "@Sage which type plans the most?", null, null)
        server.store.replies["r8"] = stubserver.Reply("r8", "t1", "b1", "u3", "@Sage and the least?", null, null)
        val (id, fragment) = openSage()
        assertEquals("Calm advice", fragment.requireView().findViewById<TextView>(R.id.tvBio).text.toString())
        // Its replies list shows the reply that mentions it.
        val replies = (fragment.requireView().findViewById<RecyclerView>(R.id.rvFeeds).adapter as ConcatAdapter).adapters.filterIsInstance<FeedsAdapter>().single()
        Start.until("the reply that mentions it") { replies.snapshotItems().any { (it as? UAPostReply)?.content() == "@Sage which type plans the most?" } }
        Start.idle()
        // Each of the two replies is listed once.
        assertEquals(setOf("r9", "r8"), replies.snapshotItems().map { (it as UAPostReply).id }.toSet())
        assertEquals(2, replies.itemCount)

        fragment.requireView().findViewById<View>(R.id.followView).performClick()
        Start.until("the follow to be stored") { server.store.aiFriends.getValue(id).followers.isNotEmpty() }
        val listed = (page.findViewById<RecyclerView>(R.id.rvFriends).adapter as ConcatAdapter).adapters.filterIsInstance<AIFriendsAdapter>().single()
        Start.until("the follow shown among the profile's AI friends") { (listed.getItemAt(0) as AIFriendBean).isFollowed() }

        // Talk's post form: its mention opens the AI friends ben follows, and the one picked there takes its place.
        val api = ApiProvider.create(AiFriendApi::class.java)
        runBlocking { api.follow(api.createAIFriend(CreateAIFriendBody(name = "Lark", bio = "Songs", relatedProfileID = "p1")).data!!.communityAIFriend.id) }
        fragment.requireView().findViewById<View>(R.id.tvHi).performClick()
        val form = Start.launch(shadowOf(app).nextStartedActivity) as FragmentActivity
        val mention = form.findViewById<AIMentionView>(pdb.app.profilebase.R.id.aiMentionView)
        Start.until("the friend mentioned") { mention.isShown }
        mention.performClick()
        val picker = Screen.shown<UserFollowListFragmentFragment>(form)
        // Each row fills the list, so Lark (second) is scrolled to first.
        val rows = { Screen.views(picker.requireView()).filterIsInstance<RecyclerView>().filter { it.javaClass == RecyclerView::class.java && it.isShown } }
        Start.until("Lark among the followed AI friends") { rows().forEach { it.scrollToPosition(1) }; Screen.tap(picker.requireView()) { it == "Lark" } }
        Start.until("Lark mentioned") { mention.searchResult?.name == "Lark" }
        form.finish()
        fragment.requireActivity().finish()
    }

    @Test
    fun talkOpensThePostFormWithTheFriendAndARefusedFollowIsUndone() {
        val (id, fragment) = openSage()
        server.store.aiFriends.remove(id)
        // The page shows (and announces) the follow at once and undoes it on the refusal, which a fast line brings back before the tap returns.
        val announced = mutableListOf<Boolean>()
        val watch = EventBus.scope().launch(start = CoroutineStart.UNDISPATCHED) { EventBus.events().collect { (it as? FollowEvent)?.let { e -> announced += e.followed } } }
        Start.answeredAtOnce { fragment.requireView().findViewById<View>(R.id.followView).performClick() }
        val friend = { fragment.getUserViewModel().uiState.value.aiFriend.data!! }
        Start.until("the refused follow undone") { announced == listOf(true, false) && !friend().isFollowed() }
        watch.cancel()

        fragment.requireView().findViewById<View>(R.id.tvHi).performClick()
        val form = Start.launch(shadowOf(app).nextStartedActivity)
        assertTrue(form is CreateOrUpdatePostActivity)
        val mention = form.findViewById<AIMentionView>(pdb.app.profilebase.R.id.aiMentionView)
        Start.until("the friend mentioned") { mention.isShown }
        assertEquals(id to "Sage", mention.searchResult!!.id to mention.searchResult!!.name)
        form.finish()
        fragment.requireActivity().finish()
    }
}
