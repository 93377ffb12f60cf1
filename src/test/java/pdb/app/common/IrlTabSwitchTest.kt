package pdb.app.common

import android.content.Intent
import android.view.View
import pdb.app.AppTest
import pdb.app.Start
import org.junit.Test
import org.robolectric.annotation.Config
import pdb.app.user.setting.CustomizeTabsActivity
import pdb.app.user.setting.IRLSwitcherSheet

/** A9: the customise-tabs screen turns the Connect (IRL) tab on; the server and the user's configs then hold it on. */
class IrlTabSwitchTest : AppTest() {

    @Test
    fun switchingTheConnectTabOnReachesServerAndConfigs() {
        val app = Start.storage(server)
        val data = Start.signIn(server, "dan@example.test")
        val context = UserContext.current()
        context.refreshConfigs()
        Start.until("the configs home loads") { context.userConfigState.value.irlSettings != null }

        val screen = Start.launch(Intent(app, CustomizeTabsActivity::class.java)) as CustomizeTabsActivity
        screen.findViewById<View>(pdb.app.user.R.id.IRLAction).performClick()
        val sheet = { screen.supportFragmentManager.findFragmentByTag("IRLSwitcherSheet") as? IRLSwitcherSheet }
        Start.until("the switch sheet") { sheet()?.view != null }
        sheet()!!.requireView().findViewById<View>(pdb.app.user.R.id.ivOn).performClick()
        Start.until("the tab on") { server.store.users.getValue(data.user.userID).irlEnabled && context.userConfigState.value.irlSettings?.enable == true }
    }
}
