package pdb.app.user.appsetting

import android.app.Application
import android.content.Intent
import android.view.View
import androidx.compose.ui.semantics.SemanticsActions
import pdb.app.AppTest
import pdb.app.Screen
import pdb.app.user.pdbpage.ManagerPDBPageActivity
import pdb.app.user.pdbpage.PDBPageContributorFragment
import pdb.app.user.profile.ProfileDetailFragment
import pdb.app.base.router.Router
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import stubserver.Profile
import pdb.app.common.UserContext
import pdb.app.Start
import android.os.Looper
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import unnamed.ApiProvider
import unnamed.AppPreferences
import unnamed.UserRepository

/**
 * Manage country: hiding the country through the screen's view model, against the stand-in server.
 * Manage account: unbinding the last sign-in and deleting the account, through the view model.
 * The privacy screen opens my PDB page, where I turn the page on.
 * The contributor avatars on my page's profile open its contributors, whose Votes and Saves tabs list each voter and saver once.
 */
class ManageCountryTest : AppTest() {

    private lateinit var app: Application

    @Before
    fun setUp() {
        app = Start.storage(server)
    }

    private fun settle(millis: Long, done: () -> Boolean) {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(30)
        }
    }

    private fun shownOf(userId: String) = runBlocking { UserRepository().api.userInfo(userId).data!!.userInfo.region?.shown }

    @Test
    fun countryIsHiddenAndAnotherAccountCannotChangeIt() {
        val bob = Start.login(server, "bob@example.test")
        val ann = Start.login(server, "ann@example.test")
        val me = ann.user.userID
        server.store.user(me).apply { regionCode = "DE"; regionDisplay = "Berlin, Germany" }
        Start.use(ann)
        assertEquals(true, shownOf(me))

        ManageCountryViewModel().updateShown(false)
        settle(3000) { !server.store.user(me).regionShown }
        assertEquals(false, shownOf(me))

        // The request is sent for the signed-in user; a session of another account is refused.
        ApiProvider.accessToken = bob.accessToken
        ManageCountryViewModel().updateShown(true)
        settle(1500) { server.store.user(me).regionShown }
        assertEquals(false, server.store.user(me).regionShown)
    }

    @Test
    fun privacyScreenOpensMyPdbPageWhichITurnOn() {
        val ann = Start.login(server, "ann@example.test")
        val me = ann.user.userID
        // The page is offered to accounts older than 30 days.
        server.store.user(me).dateJoined = System.currentTimeMillis() - 40L * 24 * 3600 * 1000
        Start.use(ann)
        val privacy = Start.launch(Intent(app, AppPrivacySettingActivity::class.java))
        val row = app.getString(pdb.app.wording.R.string.setting_your_pdb_page)
        Start.until("the privacy screen") { Screen.node(privacy.window.decorView, row) != null }
        Screen.node(privacy.window.decorView, row)!!.config[SemanticsActions.OnClick].action!!.invoke()

        val page = Start.launch(shadowOf(app).nextStartedActivity)
        assertTrue(page is ManagerPDBPageActivity)
        val go = page.findViewById<View>(pdb.app.user.R.id.tvPDBGo)
        // The button answers once the page's status has loaded; the page then shows its settings.
        Start.until("my PDB page") {
            if (go.isShown) go.performClick()
            server.store.user(me).pdbPage != null
        }
        assertEquals(true, server.store.user(me).pdbPage!!["pdbPageStatus"])
        val settings = app.getString(pdb.app.wording.R.string.pdb_page_config_title)
        Start.until("the page settings") { settings in Screen.texts(page) }
    }

    @Test
    fun contributorsOfMyPageListWhoVoted() {
        val ann = Start.login(server, "ann@example.test")
        val me = server.store.user(ann.user.userID).apply { isPro = true }
        me.pdbPage = linkedMapOf("pdbPageID" to "pg1", "pdbPageStatus" to true)
        server.store.profiles["pg1"] = Profile("pg1", "", me.username, "INFP")
        val bob = Start.member(server, "Bob Voter", "bob@example.test")
        server.store.profiles["pg1"]!!.votes[bob.id] = "ENTP"
        Start.member(server, "Cat Saver", "cat@example.test").saved += "pg1"
        Start.use(ann)
        Router.toProfile("pg1")
        val activity = Start.launch(shadowOf(app).nextStartedActivity) as FragmentActivity
        val screen = activity.supportFragmentManager.fragments.filterIsInstance<ProfileDetailFragment>().single()
        Start.until("the contributor avatars") { screen.contributorView?.isShown == true }
        Start.until("my premium") { UserContext.getCurrent()?.isPro() == true }
        screen.contributorView!!.performClick()
        Start.until("the contributors sheet") { Screen.all(activity.supportFragmentManager).any { it is PDBPageContributorFragment } }
        val sheet = Screen.all(activity.supportFragmentManager).filterIsInstance<PDBPageContributorFragment>().single().requireView()
        // The Votes tab's list, laid out in the sheet's window, shows the voter's row.
        Start.until("the voter's row") {
            Screen.views(sheet).filterIsInstance<RecyclerView>().filter { it.id == pdb.app.user.R.id.rvList }.flatMap { Screen.views(it).drop(1) }
                .any { row -> row.height > 0 && row is android.widget.TextView && row.text.toString() == "Bob Voter" }
        }
        Start.idle()
        // The one voter is listed once.
        val votes = Screen.views(sheet).filterIsInstance<RecyclerView>().first { it.id == pdb.app.user.R.id.rvList && it.isShown }
        org.junit.Assert.assertEquals(1, (votes.adapter as androidx.recyclerview.widget.ConcatAdapter).adapters.first().itemCount)
        // The Saves tab lists the one saver once.
        sheet.findViewById<androidx.viewpager2.widget.ViewPager2>(pdb.app.user.R.id.pager).currentItem = 1
        val saves = { (Screen.all(activity.supportFragmentManager).filterIsInstance<PDBPageContributorFragment.SavesPager>().singleOrNull()?.view?.findViewById<RecyclerView>(pdb.app.user.R.id.rvList)?.adapter as androidx.recyclerview.widget.ConcatAdapter?)?.adapters?.first()?.itemCount ?: 0 }
        Start.until("the saver's row") { saves() > 0 }
        Start.idle()
        org.junit.Assert.assertEquals(1, saves())
        activity.finish()
    }

    /** Unbinding my only sign-in (the email) is refused and it stays; deleting my account marks it on the server and signs me out. */
    @Test
    fun unbindingTheOnlySignInIsRefusedAndDeletingTheAccountSignsOut() {
        val me = server.store.user(Start.signIn(server, "leaver@example.test").user.userID)
        val viewModel = ManageAccountViewModel()
        viewModel.refreshAccountInfo()
        Start.until("my email") { viewModel.emailFlow.value != null }

        viewModel.unbindEmail()
        Start.until("the unbind call") { viewModel.deleteLoadingFlow.value }
        Start.until("the refusal") { !viewModel.deleteLoadingFlow.value }
        assertEquals("leaver@example.test", me.email)
        assertTrue(viewModel.emailFlow.value != null)

        viewModel.deleteAccount(false)
        Start.until("the deletion on the server") { me.deleteDate != 0L }
        Start.until("signed out") { AppPreferences.getString("access_token") == null }
    }
}
