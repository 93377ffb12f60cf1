package pdb.app

import android.content.Intent
import androidx.fragment.app.DialogFragment
import androidx.preference.PreferenceManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pdb.app.base.wigets.LottieBottomNavBar
import pdb.app.login.LoginActivity
import stubserver.StubServer
import unnamed.Analytics2

/**
 * A1, A2, A6: App.onCreate (the manifest's application) runs its start sequence, then LauncherActivity sends a new user
 * to login and a signed-in one to HomeActivity, which shows its bottom tabs and the first tab's page.
 */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    @get:Rule
    val server = StubServer()

    private fun start() = Start.storage(server).also {
        PreferenceManager.getDefaultSharedPreferences(it).edit().putString("cms_domain", server.baseUrl).commit()
    }

    @Test
    fun signedOutLauncherShowsLogin() {
        val app = start()
        val shown = Start.launch(Intent(app, LauncherActivity::class.java))
        assertEquals(LoginActivity::class.java.name, shown.javaClass.name)
    }

    @Test
    fun signedInLauncherShowsHomeTabs() {
        val app = start()
        // A user past onboarding (birth year, gender, type and interests given).
        server.store.newUser("home", "home@example.com").apply {
            birthYear = 1990; gender = "female"; mbti = "INFP"; isNewUser = false; categoryIds = listOf("1")
        }
        Start.signIn(server, "home@example.com")
        Analytics2.getStore().putBoolean("isIntroShown", true)
        val home = Start.launch(Intent(app, LauncherActivity::class.java)) as HomeActivity
        val nav = home.findViewById<LottieBottomNavBar>(R.id.homeBottomNavView)
        listOf(R.id.tab_discover, R.id.tab_irl, R.id.tab_chats_v2).forEach { assertNotNull(nav.findViewById(it)) }
        Start.until("a tab page") { home.supportFragmentManager.fragments.any { it.isVisible && it !is DialogFragment } }
        println(Screen.fragments(home))
    }
}
