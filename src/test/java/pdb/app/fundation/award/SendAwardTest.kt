package pdb.app.fundation.award

import pdb.app.AppTest
import pdb.app.Start
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import pdb.app.base.router.Router
import pdb.app.user.UserProfileFragment
import unnamed.GroupType
import unnamed.LoadState

/** An award, from the receiver's profile, costs coins; the server refuses it while the balance is short and sends it after a purchase. */
class SendAwardTest : AppTest() {

    @Test
    fun awardIsRefusedWhileCoinsAreShortAndSentAfterAPurchase() {
        val app = Start.storage(server)
        val data = Start.signIn(server, "giver@example.test")
        val me = server.store.user(data.user.userID)
        val receiver = server.store.users.values.first { it.id != me.id }

        // The award button on the receiver's profile opens the award sheet.
        Router.toUser(receiver.id)
        val activity = Start.launch(shadowOf(app).nextStartedActivity) as FragmentActivity
        val profile = activity.supportFragmentManager.fragments.filterIsInstance<UserProfileFragment>().single()
        Start.until("the award button") { profile.view != null }
        profile.binding.ivAward.performClick()
        Start.until("the award sheet") { activity.supportFragmentManager.findFragmentByTag("AwardsConsumeSheet") != null }
        val sheet = activity.supportFragmentManager.findFragmentByTag("AwardsConsumeSheet")!!
        val viewModel = ViewModelProvider(sheet)[AwardConsumeViewModel::class.java]
        Start.until { viewModel.state2withFlow.value?.loadState == LoadState.SUCCESS }
        val award = viewModel.state2withFlow.value!!.selectedAward!!

        // No coins yet: the server refuses, nothing is sent and the sheet stays open.
        assertTrue(me.coins < award.formatPrice)
        viewModel.sendAward(award, GroupType.USER, receiver.id, null)
        Start.until { viewModel.state2withFlow.value?.loadState == LoadState.SUCCESS }
        assertNull(viewModel.state2withFlow.value!!.sendAwardDone)
        assertTrue(server.store.sentAwards.isEmpty())
        assertTrue(sheet.isAdded)

        // The test's own purchase of 100 coins; now the award goes out and costs its price.
        server.store.addCoins(me, 100, "purchase:coins_100")
        viewModel.sendAward(award, GroupType.USER, receiver.id, null)
        Start.until { viewModel.state2withFlow.value?.sendAwardDone != null }
        assertEquals(100 - award.formatPrice, me.coins)
        assertEquals(listOf(receiver.id), server.store.sentAwards.map { it.toId })
        Start.until { !sheet.isAdded }
    }
}
