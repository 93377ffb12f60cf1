package pdb.app.user.premium

import android.app.Application
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.appcompat.app.AppCompatActivity
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import pdb.app.Start
import pdb.app.wording.R
import stubserver.StubServer
import unnamed.ContextHolder2
import java.lang.ref.WeakReference

/** E2: the pro badge popup shows the server's premium benefits and, to a user who is not pro, a way to get the badge. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ProBadgePopupTest {

    private val server = StubServer()

    @After
    fun tearDown() = server.shutdown()

    private fun nodes(view: View?): List<SemanticsNode> = when (view) {
        is ViewRootForTest -> view.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true)
        is ViewGroup -> (0 until view.childCount).flatMap { nodes(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun node(popup: ProBadgePopup, text: String) = nodes(popup.view).firstOrNull { n ->
        n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true
    }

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
        Start.until("the benefits from the server") { node(popup, "Go premium") != null }
        val getBadge = app.getString(R.string.premium_popup_get_my_badge)
        Start.until("the get-badge entry") { node(popup, getBadge) != null }

        node(popup, getBadge)!!.config[SemanticsActions.OnClick].action!!.invoke()
        Start.until("the premium plans") { activity.supportFragmentManager.findFragmentByTag("BillingSubscriberFragment") != null }
    }
}
