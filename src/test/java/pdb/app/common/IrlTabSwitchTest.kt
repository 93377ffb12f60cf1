/*
 * Checks the Connect tab switch from two screens, and a refused switch, against the stub server
 * and UserContext's config state. The first test loads the configs, opens the customise-tabs
 * screen and turns the tab on through its switcher sheet. openConnectBy signs a stub member in and
 * walks from the launcher to the Connect tab's preference sheet, whose rows are Compose nodes.
 * From there it opens the switcher sheet and returns it. Each test ends by checking both the
 * server's user record and the local config state.
 */
package pdb.app.common

import android.app.Application
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.core.view.descendants
import androidx.fragment.app.Fragment
import java.util.Calendar
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import pdb.app.App
import pdb.app.AppTest
import pdb.app.HomeActivity
import pdb.app.LauncherActivity
import pdb.app.R as AppR
import pdb.app.Screen
import pdb.app.Start
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import pdb.app.base.wigets.LottieBottomNavBar
import pdb.app.user.irl.HomeConnectTabFragment
import pdb.app.user.setting.CustomizeTabsActivity
import pdb.app.user.setting.IRLSwitcherSheet
import stubserver.User
import unnamed.Analytics2

/**
 * The customise-tabs screen turns the Connect (IRL) tab on; the server and the user's configs then hold it on.
 * The Connect tab's preference sheet does the same through its "Connect by" row; a minor is offered no switch and the
 * server refuses the change.
 */
class IrlTabSwitchTest : AppTest() {

    @Test
    fun switchingTheConnectTabOnReachesServerAndConfigs() {
        val app = Start.storage(server)
        val data = Start.signIn(server, "dan@example.test")
        // Configs are refreshed and waited on first, so the customise screen reads loaded IRL
        // settings.
        val context = UserContext.current()
        context.refreshConfigs()
        Start.until("the configs home loads") { context.userConfigState.value.irlSettings != null }

        val screen = Start.launch(Intent(app, CustomizeTabsActivity::class.java)) as CustomizeTabsActivity
        // The row reads OFF before the switch.
        Start.until("the row's OFF value") { "OFF" in Screen.texts(screen) }
        assertTrue("the hint under the row", app.getString(pdb.app.wording.R.string.irl_setting_tab_hint) in Screen.texts(screen))
        screen.findViewById<View>(pdb.app.user.R.id.IRLAction).performClick()
        // The switcher sheet is looked up by its tag on each call, since it only exists after the
        // row's click.
        val sheet = { screen.supportFragmentManager.findFragmentByTag("IRLSwitcherSheet") as? IRLSwitcherSheet }
        Start.until("the switch sheet") { sheet()?.view != null }
        sheet()!!.requireView().findViewById<View>(pdb.app.user.R.id.ivOn).performClick()
        // Both the server's user record and the local config state must show the tab on.
        Start.until("the tab on") { server.store.users.getValue(data.user.userID).irlEnabled && context.userConfigState.value.irlSettings?.enable == true }
    }

    /** [user] signed in: home from the launcher, its Connect tab, the tab's preference sheet, and the switch sheet its "Connect by" row opens. */
    private fun openConnectBy(user: User): Fragment {
        val app = ApplicationProvider.getApplicationContext<Application>()
        Start.signIn(server, user.email!!)
        // With the intro marked as shown, the launcher leads to HomeActivity.
        Analytics2.getStore().putBoolean("isIntroShown", true)
        val home = Start.launch(Intent(app, LauncherActivity::class.java)) as HomeActivity
        // Selects the IRL tab on the bottom bar; the second argument is passed as true.
        home.findViewById<LottieBottomNavBar>(AppR.id.homeBottomNavView).selectTabById(AppR.id.tab_irl, true)
        Start.until("the Connect tab") { home.supportFragmentManager.fragments.any { it is HomeConnectTabFragment && it.view != null } }
        val tab = home.supportFragmentManager.fragments.filterIsInstance<HomeConnectTabFragment>().first()
        tab.binding.ivOptions.performClick()
        // The preference and switcher sheets live in the tab's parent fragment manager, so lookups
        // go through it.
        val fm = tab.parentFragmentManager
        Start.until("the preference sheet") { fm.findFragmentByTag("IRLPreferenceSheet")?.view != null }
        val prefs = fm.findFragmentByTag("IRLPreferenceSheet")!!
        Start.until("its Connect by row") { Screen.node(prefs.view, "Soul only") != null }
        // The preference sheet's rows are Compose nodes, so the row is clicked by invoking its
        // OnClick semantics action on the node with the text Soul only.
        Screen.node(prefs.view, "Soul only")!!.config[SemanticsActions.OnClick].action!!.invoke()
        Start.until("the switch sheet") { fm.findFragmentByTag("ConnectBySwitcherSheet")?.view != null }
        return fm.findFragmentByTag("ConnectBySwitcherSheet")!!
    }

    @Test
    @Config(application = App::class)
    fun connectByOnTheConnectTabTurnsStoriesOn() {
        Start.storage(server)
        // The flag is set on the stub member before openConnectBy signs in.
        val me = Start.member(server, "eve", "eve@example.test").apply { lgbtqConfirmed = true }
        val sheet = openConnectBy(me)
        val fm = sheet.parentFragmentManager
        val home = sheet.requireActivity()
        val prefs = fm.findFragmentByTag("IRLPreferenceSheet")!!
        sheet.requireView().findViewById<View>(pdb.app.user.R.id.ivOn).performClick()
        // Waits until the stub member and the local config state both show stories on.
        Start.until("stories on") { me.irlEnabled && UserContext.current().userConfigState.value.irlSettings?.enable == true }
        Start.until("the sheet closed") { fm.findFragmentByTag("ConnectBySwitcherSheet") == null }
        // The row's label changes from Soul only to Soul and stories.
        Start.until("the row follows") { Screen.node(prefs.view, "Soul and stories") != null }
        home.finish()
    }

    @Test
    @Config(application = App::class)
    fun aMinorIsOfferedNoSwitchAndTheServerRefusesIt() {
        Start.storage(server)
        // The birth year is set 15 years before the current calendar year, so the member is about
        // 15.
        val kid = Start.member(server, "kit", "kit@example.test").apply { lgbtqConfirmed = true; birthYear = Calendar.getInstance().get(Calendar.YEAR) - 15 }
        val sheet = openConnectBy(kid)
        val app = sheet.requireActivity().application
        sheet.requireView().findViewById<View>(pdb.app.user.R.id.ivOn).performClick()
        // The refusal is shown in a popup window, found by any TextView whose text contains not
        // available, ignoring case.
        Start.until("the server's refusal") {
            (shadowOf(app).latestPopupWindow?.contentView as? ViewGroup)?.descendants?.any { it is TextView && it.text.contains("not available", ignoreCase = true) } == true
        }
        // Neither the server's record nor the local config shows the switch taken.
        assertFalse(kid.irlEnabled)
        assertFalse(UserContext.current().userConfigState.value.irlSettings?.enable == true)
        sheet.requireActivity().finish()

        // The settings screen offers no switch, only the way to ask for it.
        val screen = Start.launch(Intent(app, CustomizeTabsActivity::class.java))
        // The settings screen has to show the feature-not-available string somewhere in its texts.
        val notAvailable = app.getString(pdb.app.wording.R.string.feature_not_available_for_you)
        Start.until("the not-available message") { Screen.texts(screen).any { notAvailable in it } }
        screen.finish()
    }
}
