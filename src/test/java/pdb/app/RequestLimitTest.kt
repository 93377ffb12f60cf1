package pdb.app

import androidx.compose.ui.semantics.SemanticsActions
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import pdb.app.base.router.Router
import pdb.app.base.wigets.StateLayout
import pdb.app.user.UserProfileFragment
import stubserver.Chat
import stubserver.REQUEST_LIMIT
import unnamed.LoadState

/** Past the server's chat-request limit (E403151) a user who is not pro gets the request-limit sheet, whose premium entry opens the plans; without Google Play the plans say they failed. */
@Config(application = App::class)
class RequestLimitTest : AppTest() {

    @Test
    fun hiPastTheRequestLimitLeadsToThePlans() {
        val app = Start.storage(server)
        val bob = Start.member(server, "bob", "bob@example.test")
        val ann = Start.signIn(server, "ann@example.test").user.userID
        // Ann's open requests, none accepted yet, to as many other users as the limit allows.
        (1..REQUEST_LIMIT).forEach { n ->
            val to = Start.member(server, "user$n", "user$n@example.test")
            server.store.chats["rq$n"] = Chat("rq$n", ann, to.id, false, "user_profile")
        }

        Router.toUser(bob.id)
        val activity = Start.launch(shadowOf(app).nextStartedActivity) as FragmentActivity
        val screen = activity.supportFragmentManager.fragments.filterIsInstance<UserProfileFragment>().single()
        val hi = app.getString(pdb.app.wording.R.string.common_hi_)
        Start.until("the hi button") { screen.binding.hiAndFollow.isShown && Screen.node(screen.binding.hiAndFollow, hi) != null }
        Start.until("bob's profile") { screen.getUserViewModel().currentUserFlow.value.result?.id() == bob.id } // the hi asks for the shown user's chat
        Screen.node(screen.binding.hiAndFollow, hi)!!.config[SemanticsActions.OnClick].action!!.invoke()

        val sheet = { activity.supportFragmentManager.findFragmentByTag("ActionAlertSheet")?.view }
        val benefits = app.getString(R.string.check_premium_benefits)
        Start.until("the request-limit sheet") { Screen.node(sheet(), benefits) != null }
        generateSequence(Screen.node(sheet(), benefits)!!) { it.parent }.first { SemanticsActions.OnClick in it.config }
            .config[SemanticsActions.OnClick].action!!.invoke()
        Start.until("the premium plans") { activity.supportFragmentManager.findFragmentByTag("BillingSubscriberFragment")?.view != null }
        assertFalse(server.store.chats.values.any { it.from == ann && it.to == bob.id })
        // Google Play is not on this device: once the billing client gives up connecting, the plans show their error and retry.
        val plans = activity.supportFragmentManager.findFragmentByTag("BillingSubscriberFragment")!!.requireView()
        Start.idle(60)
        Start.until("the plans' error") { plans.findViewById<StateLayout>(pdb.app.billing.R.id.stateLayout).currentState == LoadState.ERROR }
    }
}
