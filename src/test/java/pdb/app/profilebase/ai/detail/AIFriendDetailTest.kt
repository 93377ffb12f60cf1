package pdb.app.profilebase.ai.detail

import android.app.Application
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import pdb.app.AppTest
import pdb.app.Start
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import pdb.app.base.router.Router
import pdb.app.fundation.R
import pdb.app.repo.ai.CreateAIFriendBody
import unnamed.AiFriendApi
import unnamed.ApiProvider

/** J1: another user's AI friend opens on its page through its route and can be followed from there. */
class AIFriendDetailTest : AppTest() {

    private lateinit var app: Application

    @Before
    fun setUp() {
        app = Start.storage(server)
    }

    @Test
    fun opensAndFollowsAnAIFriend() {
        Start.signIn(server, "ada@example.test")
        val id = runBlocking { ApiProvider.create(AiFriendApi::class.java).createAIFriend(CreateAIFriendBody(name = "Sage", bio = "Calm advice")) }
            .data!!.communityAIFriend.id

        Start.signIn(server, "ben@example.test")
        Router.toAIFriend(id)
        val activity = Start.launch(shadowOf(app).nextStartedActivity) as FragmentActivity
        assertTrue(activity is AiFriendDetailActivity)
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<FragmentAIFriendDetail>().single()
        Start.until("the friend") { fragment.view?.findViewById<TextView>(R.id.tvName)?.text?.startsWith("Sage") == true }
        assertEquals("Calm advice", fragment.requireView().findViewById<TextView>(R.id.tvBio).text.toString())

        fragment.requireView().findViewById<android.view.View>(R.id.followView).performClick()
        Start.until("the follow to be stored") { server.store.aiFriends.getValue(id).followers.isNotEmpty() }
    }
}
