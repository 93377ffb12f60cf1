package pdb.app.user

import android.app.Application
import pdb.app.AppTest
import pdb.app.Start
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import pdb.app.Screen
import pdb.app.base.router.Router
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import androidx.fragment.app.FragmentActivity
import org.junit.Before
import androidx.compose.ui.semantics.SemanticsActions
import org.junit.Test
import org.robolectric.annotation.Config
import pdb.app.App
import unnamed.ApiProvider
import unnamed.LoadState
import unnamed.UserRepository

/** I4: who visited my profile, through the screen (its route) and its view model; I2: another user's profile from its route. Against the stand-in server. */
class VisitorsTest : AppTest() {

    private lateinit var app: Application

    @Before
    fun setUp() {
        app = Start.storage(server)
    }

    private fun visit(visitorToken: String, userId: String) = runBlocking {
        ApiProvider.accessToken = visitorToken
        UserRepository().api.userInfo(userId)
    }

    @Test
    fun visitorsAreListedNewestFirstAndAnotherAccountIsRefused() {
        val ann = Start.login(server, "ann@example.test")
        val bob = Start.login(server, "bob@example.test")
        val cat = Start.login(server, "cat@example.test")
        visit(bob.accessToken, ann.user.userID)
        Thread.sleep(5)
        visit(cat.accessToken, ann.user.userID)

        Start.use(ann)

        val viewModel = UserVisitStatusListViewModel()
        viewModel.loadNextPage("NEW")
        Start.until { viewModel.uiState().value.loadState != LoadState.LOADING }
        val state = viewModel.uiState().value
        assertEquals(listOf(cat.user.userID, bob.user.userID), state.visitors.orEmpty().map { it.user.id })
        // Opening a visitor's profile stays a premium feature.
        assertFalse(state.isPremium)

        // The screen, opened by its route, shows the list's header from the server.
        Router.toUserVisitor()
        val activity = Start.launch(shadowOf(app).nextStartedActivity)
        Start.until("the visitors screen") { "2 visitors" in Screen.texts(activity) }

        // A session of another account may not read this user's visitors.
        ApiProvider.accessToken = bob.accessToken
        val other = UserVisitStatusListViewModel()
        Start.until { other.uiState().value.loadState != LoadState.LOADING }
        assertEquals(LoadState.ERROR, other.uiState().value.loadState)
        assertEquals(null, other.uiState().value.visitors)
    }

    @Test
    fun anotherUsersProfileShowsAboutMeAndFollowReachesTheServer() {
        val bob = Start.member(server, "bob", "bob@example.test").apply { bio = "Tea and maps" }
        val ann = Start.signIn(server, "ann@example.test").user.userID

        Router.toUser(bob.id)
        val activity = Start.launch(shadowOf(app).nextStartedActivity) as FragmentActivity
        val screen = activity.supportFragmentManager.fragments.filterIsInstance<UserProfileFragment>().single()
        Start.until("bob's profile") { "Tea and maps" in Screen.texts(activity) }
        Start.until("the about-me tab") { screen.childFragmentManager.fragments.any { it is AboutMeFragment && it.isResumed } }

        screen.binding.tvFollowState.performClick()
        Start.until("the follow on the server") { (ann to bob.id) in server.store.follows }
        Start.until("shown as followed") { screen.binding.tvFollowState.text == app.getString(R.string.common_following) }
        assertTrue(screen.binding.tvFollowState.isShown)
    }

    @Test
    @Config(application = App::class)
    fun anotherUsersProfileSaysHiInAChatAndItsMenuLikesAndBlocks() {
        val bob = Start.member(server, "bob", "bob@example.test")
        val ann = Start.signIn(server, "ann@example.test").user.userID

        Router.toUser(bob.id)
        val activity = Start.launch(shadowOf(app).nextStartedActivity) as FragmentActivity
        val screen = activity.supportFragmentManager.fragments.filterIsInstance<UserProfileFragment>().single()
        val hi = app.getString(R.string.common_hi_)
        Start.until("the hi button") { screen.binding.hiAndFollow.isShown && Screen.node(screen.binding.hiAndFollow, hi) != null }
        Screen.node(screen.binding.hiAndFollow, hi)!!.config[SemanticsActions.OnClick].action!!.invoke()
        Start.until("the chat with bob") { shadowOf(app).nextStartedActivity?.component?.className == "pdb.app.chat.ChatActivity" }
        assertTrue(server.store.chats.values.any { it.from == ann && it.to == bob.id })

        val menu = { id: Int ->
            screen.binding.ivMore.performClick()
            Start.until("the more menu") { activity.supportFragmentManager.findFragmentByTag("BottomAction")?.view != null }
            activity.supportFragmentManager.findFragmentByTag("BottomAction")!!.requireView().findViewById<android.view.View>(id).performClick()
            Start.idle()
        }
        menu(R.id.common_like)
        Start.until("the like on the server") { (ann to bob.id) in server.store.likes }
        menu(R.id.common_block)
        Start.until("the block on the server") { (ann to bob.id) in server.store.blocks }
        Start.until("no hi to a blocked user") { !screen.binding.hiAndFollow.isShown }
        // The screen goes, so the app's holder of the current activity keeps none for the next test.
        activity.finish()
    }
}
