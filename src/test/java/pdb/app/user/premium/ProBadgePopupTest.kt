package pdb.app.user.premium

import androidx.compose.ui.semantics.SemanticsActions
import androidx.appcompat.app.AppCompatActivity
import org.junit.Test
import org.robolectric.Robolectric
import pdb.app.AppTest
import pdb.app.Screen
import pdb.app.Start
import pdb.app.wording.R
import unnamed.ContextHolder2
import java.lang.ref.WeakReference

/** E2: the pro badge popup shows the server's premium benefits and, to a user who is not pro, a way to get the badge. */
class ProBadgePopupTest : AppTest() {

    @Test
    fun nonProUserGetsTheBadgeEntryToPremium() {
        val app = Start.storage(server)
        Start.signIn(server, "badge@example.test")
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat)
        val activity = controller.setup().get()
        ContextHolder2.setActivity(WeakReference(activity))

        val popup = ProBadgePopup()
        popup.show(activity.supportFragmentManager, "ProBadgePopup")
        Start.until("the benefits from the server") { Screen.node(popup.view, "Go premium") != null }
        val getBadge = app.getString(R.string.premium_popup_get_my_badge)
        Start.until("the get-badge entry") { Screen.node(popup.view, getBadge) != null }

        Screen.node(popup.view, getBadge)!!.config[SemanticsActions.OnClick].action!!.invoke()
        Start.until("the premium plans") { activity.supportFragmentManager.findFragmentByTag("BillingSubscriberFragment") != null }
    }
}
