package pdb.app.fundation.coin

import pdb.app.AppTest
import pdb.app.Start
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import java.lang.ref.WeakReference
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import pdb.app.base.router.Router
import pdb.app.common.UserContext
import unnamed.CoinGetEvent
import unnamed.ContextHolder2
import unnamed.EventBus

/** A paid action is paid with coins only when the balance reaches its price; a purchase makes it payable. */
class CoinConsumeSheetTest : AppTest() {

    /** Taps the button of the sheet whose text starts with [text]. */
    private fun tap(root: View, text: String) {
        fun texts(n: SemanticsNode): List<String> =
            n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + n.children.flatMap { texts(it) }
        fun find(n: SemanticsNode): SemanticsNode? =
            n.takeIf { it.config.getOrNull(SemanticsActions.OnClick) != null && texts(it).any { t -> t.trim().startsWith(text) } }
                ?: n.children.firstNotNullOfOrNull { find(it) }
        fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())
        val node = views(root).filterIsInstance<RootForTest>().firstNotNullOf { find(it.semanticsOwner.unmergedRootSemanticsNode) }
        node.config[SemanticsActions.OnClick].action!!.invoke()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun superChatIsPaidWithCoinsOnlyOnceTheBalanceReachesItsPrice() {
        // Firebase's session client cannot reach its service under Robolectric and throws on its own thread; that alone must not end the run.
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { t, e -> if (e.stackTrace.none { it.className.startsWith("com.google.firebase.sessions") }) previous?.uncaughtException(t, e) }
        val app = Start.storage(server)
        val data = Start.signIn(server, "payer@example.test")
        val me = server.store.user(data.user.userID)
        UserContext.current().refreshConfigs()

        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat)
        val activity = controller.setup().get()
        ContextHolder2.setActivity(WeakReference(activity))
        val paid = mutableListOf<CoinGetEvent>()
        EventBus.scope().launch { EventBus.subscribe { if (it is CoinGetEvent) paid += it } }

        assertTrue(Router.showRechargeCoin("superChat", "req-1"))
        activity.supportFragmentManager.executePendingTransactions()
        val sheet = activity.supportFragmentManager.findFragmentByTag("RechargeCoinSheet") as CoinConsumeSheet
        Start.until { sheet.view?.let { v -> runCatching { tap(v, "Pay"); true }.getOrDefault(false) } == true }

        // No coins: nothing is paid and the sheet stays open (the user is sent to buy coins).
        assertTrue(paid.isEmpty())
        assertTrue(sheet.isAdded)

        // The test's own purchase of 100 coins; the app re-reads its coin state (as on the server's CoinsUpdate), and the same tap now pays.
        server.store.addCoins(me, 100, "purchase:coins_100")
        UserContext.current().refreshCoinsState()
        Start.until { UserContext.current().coinBalanceState.value.amount == 100 }
        Start.idle() // the sheet's pay button reads the balance it last drew
        tap(sheet.requireView(), "Pay")
        Start.until { paid.isNotEmpty() && !sheet.isAdded }
        assertEquals(CoinGetEvent("superChat", "req-1", ""), paid.single())
    }
}
