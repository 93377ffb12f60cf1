package pdb.app.user.center

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.viewpager2.widget.ViewPager2
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import pdb.app.AppTest
import pdb.app.Screen
import pdb.app.Start
import pdb.app.base.web.WebBrowserActivity
import pdb.app.base.router.Router
import pdb.app.user.R
import pdb.app.profilebase.R as ProfileBaseR
import pdb.app.user.appsetting.AppSettingActivity
import pdb.app.user.appsetting.AppSettingFragment
import pdb.app.user.coins.CoinsEngageActivity
import pdb.app.user.personality.UserPersonalityActivity
import pdb.app.common.UserContext
import stubserver.Analysis
import stubserver.Reply
import stubserver.SentAward
import stubserver.CHECK_IN_COINS
import unnamed.AppPreferences
import unnamed.DateFormatter

/** The user centre and the app settings it opens; the coin wallet it opens. */
class UserCenterTest : AppTest() {

    /** The hub offers premium to a user who is not pro and a personality shortcut once the server lists votes. */
    @Test
    fun hubShowsPremiumAndThePersonalityShortcut() {
        val app = Start.storage(server)
        val uid = Start.signIn(server, "hub@example.test").user.userID
        server.store.profiles.values.first().votes[uid] = "INFP"

        // The route that the avatar on Discover, Community and Connect takes.
        Router.toUserCenter()
        val centre = Start.launch(shadowOf(app).nextStartedActivity)
        val personality = app.getString(pdb.app.wording.R.string.user_center_my_personnality_disc)
        Start.until("the personality shortcut") { personality in Screen.texts(centre) }
        Start.until("the premium banner") { app.getString(pdb.app.wording.R.string.premium) in Screen.texts(centre) }
    }

    /** Settings, opened from the hub, open a web page and log the user out on the server and on the device. */
    @Test
    fun settingsFromTheHubLogOut() {
        val app = Start.storage(server)
        val token = Start.signIn(server, "leaving@example.test").accessToken

        val centre = Start.launch(Intent(app, UserCenterActivity::class.java))
        val social = app.getString(pdb.app.wording.R.string.user_center_social_setting)
        Start.until("the settings entry") { Screen.node(centre.window.decorView, social) != null }
        Screen.node(centre.window.decorView, social)!!.config[SemanticsActions.OnClick].action!!.invoke()
        val settings = Start.launch(shadowOf(app).nextStartedActivity) as AppSettingActivity
        Start.until("the settings page") { settings.supportFragmentManager.fragments.any { it is AppSettingFragment && it.isResumed } }

        // A web page of the settings (the policy) opens in the app's browser.
        settings.findViewById<android.view.View>(R.id.settingPolicy).performClick()
        val page = shadowOf(app).nextStartedActivity
        assertEquals(WebBrowserActivity::class.java.name, page.component!!.className)
        assertTrue(page.getStringExtra("Url")!!.endsWith("/privacy.php"))

        settings.findViewById<android.view.View>(R.id.tvLogout).performClick()
        Start.until("the logout alert") { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.tvLogout).performClick()
        Start.until("the server ends the session") { token !in server.store.sessions }
        Start.until("the device forgets it") { AppPreferences.getString("access_token") == null }
    }

    /** The hub's coin entry opens the wallet; the day's ready check-in pays its coins on the server and the wallet shows them. */
    @Test
    fun coinEntryOpensTheWalletWhereTheDaysCheckInPays() {
        val app = Start.storage(server)
        val me = server.store.user(Start.signIn(server, "coins@example.test").user.userID)
        server.store.addCoins(me, 40, "purchase:coins_40")

        UserContext.current().refreshCoinsState()
        // The hub's coin entry shows its badge: one, for the day's check-in that is ready.
        val centre = Start.launch(Intent(app, UserCenterActivity::class.java))
        Start.until("the coin entry") { Screen.node(centre.window.decorView, "1") != null }
        Screen.node(centre.window.decorView, "1")!!.config[SemanticsActions.OnClick].action!!.invoke()
        val wallet = Start.launch(shadowOf(app).nextStartedActivity)
        assertTrue(wallet is CoinsEngageActivity)

        val ready = app.getString(pdb.app.wording.R.string.coin_collect_ready)
        Start.until("the ready check-in") { Screen.node(wallet.window.decorView, ready) != null }
        // The days ahead count down to the midnight that opens each, none to a time already past.
        assertFalse("00:00" in Screen.texts(wallet))
        Screen.node(wallet.window.decorView, ready)!!.config[SemanticsActions.OnClick].action!!.invoke()
        Start.until("the check-in paid") { me.coins == 40 + CHECK_IN_COINS }
        Start.until("the new balance") { "${40 + CHECK_IN_COINS}" in Screen.texts(wallet) }
        assertEquals(1, me.checkInDays.size)
    }

    /** The hub's personality shortcut opens my personality page: the analysis I wrote, then the profile I typed, with when I voted. */
    @Test
    fun personalityShortcutShowsMyAnalysesAndTypings() {
        val app = Start.storage(server)
        val uid = Start.signIn(server, "typist@example.test").user.userID
        val profile = server.store.profiles.values.first { uid !in it.votes }
        profile.votes[uid] = "ENTP"
        profile.votedAt[uid] = 1_700_000_000_000L
        server.store.analyses["an_mine"] = Analysis("an_mine", profile.id, uid, "Quick wit, loves a debate.", "MBTI")
        server.store.analysisReplies["ar_mine"] = Reply("ar_mine", "an1", "p1", uid, "Ni-Te, I agree.", null, null).also { it.votes["u2"] = 1 }
        server.store.sentAwards += SentAward("sa_mine", "a1", "u2", uid, "analysis_reply", "ar_mine")

        val centre = Start.launch(Intent(app, UserCenterActivity::class.java))
        val personality = app.getString(pdb.app.wording.R.string.user_center_my_personnality_disc)
        Start.until("the personality shortcut") { Screen.node(centre.window.decorView, personality) != null }
        Screen.node(centre.window.decorView, personality)!!.config[SemanticsActions.OnClick].action!!.invoke()
        val page = Start.launch(shadowOf(app).nextStartedActivity)
        assertTrue(page is UserPersonalityActivity)
        Start.until("my analysis") { Screen.texts(page).any { "Quick wit, loves a debate." in it } }

        // The replies tab: my voted and awarded reply's vote and award icons draw; a tap on the vote votes it up and the row counts it.
        page.findViewById<ViewPager2>(R.id.viewPager).currentItem = 1
        val reply = { Screen.views(page.window.decorView).firstOrNull { it.id == ProfileBaseR.id.contentLayout && it.findViewById<TextView>(ProfileBaseR.id.tvCommentContent)?.text?.toString() == "Ni-Te, I agree." } }
        Start.until("my reply") { reply() != null }
        assertTrue("the vote and award icons draw", listOf(ProfileBaseR.id.ivVote, ProfileBaseR.id.ivAward).all { reply()!!.findViewById<ImageView>(it).drawable != null })
        reply()!!.findViewById<View>(ProfileBaseR.id.ivVote).performClick()
        Start.until("my vote on the reply") { server.store.analysisReplies["ar_mine"]!!.votes[uid] == 1 }
        Start.until("the row's two votes") { reply()!!.findViewById<TextView>(ProfileBaseR.id.tvVoteCount).text.toString() == "2" }

        page.findViewById<ViewPager2>(R.id.viewPager).currentItem = 2
        val votedAt = DateFormatter.formatTime(1_700_000_000_000L)
        Start.until("the profile I typed, with when") { profile.name in Screen.texts(page) && votedAt in Screen.texts(page) }
    }

    /** My profile's hobbies tab has a database card (I saved profiles), which opens my database page with them. */
    @Test
    fun databaseCardOfMyProfileListsTheProfilesISaved() {
        val app = Start.storage(server)
        val uid = Start.signIn(server, "saver@example.test").user.userID
        val (first, second) = server.store.profiles.values.take(2)
        server.store.user(uid).saved += listOf(first.id, second.id)

        Router.toUser(uid)
        val profile = Start.launch(shadowOf(app).nextStartedActivity)
        Start.until("the profile's tabs") { (profile.findViewById<ViewPager2>(R.id.userTabPager).adapter?.itemCount ?: 0) >= 3 }
        profile.findViewById<ViewPager2>(R.id.userTabPager).currentItem = 2
        Start.until("the database card") { profile.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rvCards)?.getChildAt(0) != null }
        profile.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rvCards).getChildAt(0).performClick()
        val page = Start.launch(shadowOf(app).nextStartedActivity)
        assertTrue(page is pdb.app.user.database.UserDatabaseActivity)
        Start.until("the saved profiles") { Screen.texts(page).containsAll(listOf(first.name, second.name)) }
    }

    /** The profile-lists tab of a user's database page lists the lists they saved, and a tap opens that list. */
    @Test
    fun databaseProfileListsTabOpensASavedList() {
        val app = Start.storage(server)
        val uid = Start.signIn(server, "lister@example.test").user.userID
        val list = server.store.subcategories.values.first()
        server.store.user(uid).saved += list.id

        Router.toUserDatabase(pdb.app.base.router.BasicCoverNameInfo(uid, "lister", null))
        val page = Start.launch(shadowOf(app).nextStartedActivity) as androidx.fragment.app.FragmentActivity
        page.findViewById<ViewPager2>(R.id.viewPager).currentItem = 1
        val lists = Screen.shown<pdb.app.user.database.UserDatabaseInfoFragment.ProfileListPage>(page)
        Start.until("the saved list") { Screen.tap(lists.requireView()) { it == list.name } }
        assertEquals(list.id, shadowOf(app).nextStartedActivity.getStringExtra("id"))
    }
}
