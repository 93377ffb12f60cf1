/*
 * Tests following in two ways: first through UserRepository calls, then on the follow-list screen.
 * The first test switches the global ApiProvider.accessToken between sessions, so the order of
 * calls decides who follows whom. After that it opens the screen by route and checks the list and
 * its search. The second test seeds a mutual follow directly in the server store and unfollows
 * from a row's popup menu. It then checks that only one direction of the follow was removed.
 */
package pdb.app.user.relationship

import android.app.Application
import pdb.app.AppTest
import pdb.app.Start
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import android.view.View
import pdb.app.profilebase.R as ProfileBaseR
import android.widget.TextView
import androidx.core.view.descendants
import androidx.recyclerview.widget.RecyclerView
import pdb.app.base.wigets.SearchInput
import org.robolectric.Shadows.shadowOf
import pdb.app.Screen
import pdb.app.base.R as BaseR
import pdb.app.base.router.Router
import org.junit.Before
import org.junit.Test
import pdb.app.repo.user.User
import unnamed.ApiProvider
import unnamed.UserRepository

/** The followers / following lists through the app's UserRepository, then on the screen with a search; against the stand-in server. */
class FollowListTest : AppTest() {

    private lateinit var app: Application

    @Before
    fun setUp() {
        // The Application returned here is used by shadowOf(app) to collect started activities and
        // popup windows.
        app = Start.storage(server)
    }

    @Test
    fun followedUsersAreListedAndFollowingYourselfIsRefused() = runBlocking {
        val bobSession = Start.login(server, "bob@example.test")
        val bobId = bobSession.user.userID
        val catId = Start.login(server, "cat@example.test").user.userID
        val ann = Start.login(server, "ann@example.test")
        // Every repository request from here on goes out as ann until the token is switched.
        ApiProvider.accessToken = ann.accessToken
        val me = ann.user.userID
        val repository = UserRepository()
        // The destructuring keeps the order bob, cat, self.
        val (bob, cat, self) = listOf(bobId, catId, me).map { repository.api.userInfo(it).data!!.userInfo }

        // A one-way follow answers "following".
        assertEquals("following", repository.follow(me, bob, 0))
        assertEquals("following", repository.follow(me, cat, 0))
        val page = repository.requestFollow(me).first()
        // The ids are compared as sets, so the page's order does not matter.
        assertEquals(setOf(bobId, catId), page.items.orEmpty().map { (it as User).id }.toSet())
        assertEquals(listOf(me), repository.cancelFollow(bobId).first().items.orEmpty().map { (it as User).id })
        // Bob follows Ann back: they are friends.
        ApiProvider.accessToken = bobSession.accessToken
        // Requests now go as bob; following ann back turns the relation into "friends".
        assertEquals("friends", repository.follow(bobId, repository.api.userInfo(me).data!!.userInfo, 0))
        // The token is switched back so the self-follow below is made as ann.
        ApiProvider.accessToken = ann.accessToken

        // Following oneself gives null rather than a relation string.
        assertNull(repository.follow(me, self, 0))

        // The screen, opened by its route on the following tab, lists both.
        Start.use(ann)
        Router.toUserFollowList(me, "ann", null, BaseR.id.tab_user_following)
        val activity = Start.launch(shadowOf(app).nextStartedActivity)
        Start.until("the following list") { Screen.texts(activity).containsAll(listOf(bob.username, cat.username)) }
        Start.idle()
        // Each followed user is listed once.
        val following = Screen.shown<FragmentFollowList>(activity as androidx.fragment.app.FragmentActivity).requireView().findViewById<RecyclerView>(pdb.app.user.R.id.recyclerView)
        // The first adapter of the ConcatAdapter holds the user rows; a count of 2 means no
        // followed user appears twice.
        assertEquals(2, (following.adapter as androidx.recyclerview.widget.ConcatAdapter).adapters.first().itemCount)

        // A search on that tab lists only the followed user whose name matches.
        activity.findViewById<SearchInput>(BaseR.id.searchInput).editText.setText(cat.username)
        val results = activity.findViewById<RecyclerView>(BaseR.id.rvSearchResult)
        // This is a lambda, so each call reads the rows the results list shows at that moment.
        val found = { results.descendants.filterIsInstance<TextView>().map { it.text.toString() }.toList() }
        Start.until("the search result") { results.isShown && cat.username in found() }
        assertFalse(bob.username in found())
        Start.idle()
        // Exactly one row shows that bob was filtered out and cat not repeated.
        assertEquals(1, (results.adapter as androidx.recyclerview.widget.ConcatAdapter).adapters.first().itemCount)
    }

    /** A friend (who follows me back) on my following list offers unfollow; taking it ends only my follow on the server. */
    @Test
    fun unfollowingAFriendFromTheFollowingListEndsMyFollow() {
        val bob = Start.member(server, "bob", "bob@example.test")
        val me = Start.signIn(server, "ann@example.test").user.userID
        // Seeding both pairs makes the two users friends without any API call.
        server.store.follows += listOf(me to bob.id, bob.id to me)

        Router.toUserFollowList(me, "ann", null, BaseR.id.tab_user_following)
        val activity = Start.launch(shadowOf(app).nextStartedActivity)
        Start.until("the following list") { bob.username in Screen.texts(activity) }
        // This taps the first userStateView, which is bob's row, the only one on the list.
        activity.findViewById<View>(ProfileBaseR.id.userStateView).performClick()
        Start.until("the unfollow menu") { shadowOf(app).latestPopupWindow?.isShowing == true }
        val unfollow = app.getString(pdb.app.wording.R.string.common_Unfollow)
        // Screen.tap returns true only if a text equal to the Unfollow wording was found and
        // tapped.
        assertTrue(Screen.tap(shadowOf(app).latestPopupWindow!!.contentView) { it == unfollow })
        Start.until("my follow ended on the server") { (me to bob.id) !in server.store.follows }
        // Only the ann→bob pair is gone; bob's follow of ann is kept.
        assertTrue((bob.id to me) in server.store.follows)
        // The row then offers a follow again (its green follow icon).
        val state = activity.findViewById<android.widget.ImageView>(ProfileBaseR.id.userStateView)
        // The green tint is taken as the sign that the row offers a follow again.
        Start.until("the row's follow icon") { state.imageTintList?.defaultColor == app.getColor(BaseR.color.pbdgreen_04) }
        activity.finish()
    }
}
