package pdb.app

import android.content.Intent
import android.net.Uri
import androidx.fragment.app.DialogFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runners.MethodSorters
import org.robolectric.annotation.Config
import pdb.app.base.wigets.LottieBottomNavBar
import pdb.app.login.LoginActivity
import pdb.app.profilebase.post.PostCommentDetailActivity
import pdb.app.user.irl.HomeConnectTabFragment
import pdb.app.user.irl.feed.FeedsPagerFragmentPerf
import pdb.app.inbox.chats.HomeChatsV2Tab
import unnamed.Analytics2
import unnamed.AppPreferences
import unnamed.LocationTracker
import unnamed.ValuePair
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import java.util.Calendar
import pdb.app.common.UserContext

/**
 * App.onCreate (the manifest's application) runs its start sequence, then LauncherActivity sends a new user
 * to login and a signed-in one to HomeActivity, which shows its bottom tabs and the first tab's page.
 */
// By name: the deep-link start comes first, as a cold start, before a home screen of this JVM is running.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@Config(application = App::class)
class StartTest : AppTest() {

    private fun start() = Start.storage(server)

    @Test
    fun signedOutLauncherShowsLogin() {
        val app = start()
        val shown = Start.launch(Intent(app, LauncherActivity::class.java))
        assertEquals(LoginActivity::class.java.name, shown.javaClass.name)
    }

    /** A user past onboarding (birth year, gender, type and interests given), signed in. */
    private fun signedIn() = start().also {
        Start.member(server, "home", "home@example.com")
        Start.signIn(server, "home@example.com")
        Analytics2.getStore().putBoolean("isIntroShown", true)
    }

    @Test
    fun signedInLauncherShowsHomeTabs() {
        val app = signedIn()
        val home = Start.launch(Intent(app, LauncherActivity::class.java)) as HomeActivity
        val nav = home.findViewById<LottieBottomNavBar>(R.id.homeBottomNavView)
        listOf(R.id.tab_discover, R.id.tab_irl, R.id.tab_chats_v2).forEach { assertNotNull(nav.findViewById(it)) }
        Start.until("a tab page") { home.supportFragmentManager.fragments.any { it.isVisible && it !is DialogFragment } }
        println(Screen.fragments(home))
        // The fetched user's name is kept for the next start (the launcher hands it to the user's context).
        Start.until("the user's name kept") { AppPreferences.getString("user_name") == "home" }
    }

    /** A deep link handed to the launcher goes with the user to home, which opens its screen. */
    @Test
    fun signedInLauncherOpensItsDeepLink() {
        val app = signedIn()
        val shown = Start.launch(Intent(Intent.ACTION_VIEW, Uri.parse("pdb://app/post/p1"), app, LauncherActivity::class.java))
        assertEquals(PostCommentDetailActivity::class.java.name, shown.javaClass.name)
    }

    /** A returning user with no saved tab gets the tab the configs name once they arrive ("community": the Connect tab here). */
    @Test
    fun signedInLauncherOpensTheConfigsDefaultTab() {
        val app = signedIn()
        val home = Start.launch(Intent(app, LauncherActivity::class.java)) as HomeActivity
        Start.until("the Connect tab") { home.supportFragmentManager.fragments.any { it is HomeConnectTabFragment && it.isVisible } }
    }

    /** Home starts the location only once the user info says adult and a region that uses it, with the app in front. */
    @Test
    fun signedInUserIsLocatedOnlyAsAnAdultInARegionThatUsesLocation() {
        val app = start()
        val user = Start.member(server, "loc", "loc@example.com").apply { regionCode = "DE"; birthYear = Calendar.getInstance().get(Calendar.YEAR) - 16 }
        // The app in front refreshes its session, as a login stores it.
        AppPreferences.putString("refresh_token", Start.signIn(server, "loc@example.com").refreshToken)
        Analytics2.getStore().putBoolean("isIntroShown", true)
        val process = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry
        process.currentState = Lifecycle.State.STARTED
        var starts = 0
        LocationTracker.setMockLocationSource { starts++; ValuePair(52.5, 13.4) }
        try {
            Start.launch(Intent(app, LauncherActivity::class.java)) as HomeActivity
            Start.until("the user info") { UserContext.current().ensureUserInfoState().value?.isAdult() == false }
            Start.idle()
            assertEquals(0, starts)

            user.birthYear = 1990
            UserContext.current().refreshUserData(true)
            Start.until("the location start") { starts == 1 }
        } finally {
            LocationTracker.setMockLocationSource(null)
            process.currentState = Lifecycle.State.CREATED
        }
    }

    /** The tab picked last is shown again once home is rebuilt (a configuration change) and when the app starts again, not the configs' default. */
    @Test
    fun signedInTabIsRestoredWhenHomeIsRebuilt() {
        val app = signedIn()
        val home = Start.launch(Intent(app, LauncherActivity::class.java)) as HomeActivity
        Start.until("the Meet page") { home.supportFragmentManager.fragments.any { it is HomeConnectTabFragment && it.isVisible && it.childFragmentManager.fragments.any { it is FeedsPagerFragmentPerf } } }
        home.findViewById<LottieBottomNavBar>(R.id.homeBottomNavView).selectTabById(R.id.tab_chats_v2, true)
        Start.until("the Chats tab") { home.supportFragmentManager.fragments.any { it is HomeChatsV2Tab && it.isVisible } }

        // Nothing the rebuild runs may throw on the main thread (a device ends the app; here it is only printed): the Meet
        // page restored under the Connect tab, which its pager drops again, gets no more of the shared models' values.
        val uncaught = mutableListOf<String>()
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> uncaught += e.toString() }
        val rebuilt = try {
            (Start.recreate() as HomeActivity).also { rebuilt ->
                Start.until("the Chats tab again") { rebuilt.supportFragmentManager.fragments.any { it is HomeChatsV2Tab && it.isVisible } }
                Start.idle()
            }
        } finally {
            Thread.currentThread().uncaughtExceptionHandler = null
        }
        assertEquals(emptyList<String>(), uncaught)
        assertEquals(emptyList<Any>(), rebuilt.supportFragmentManager.fragments.filter { it is HomeConnectTabFragment && it.isVisible })
        rebuilt.finish()

        // Started again, home opens on that tab too.
        val again = Start.launch(Intent(app, LauncherActivity::class.java)) as HomeActivity
        Start.until("the Chats tab on the next start") { again.supportFragmentManager.fragments.any { it is HomeChatsV2Tab && it.isVisible } }
        again.finish()
    }
}
