package pdb.app.inbox

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import pdb.app.AppTest
import pdb.app.Start
import pdb.app.base.router.Router
import pdb.app.common.UserContext
import pdb.app.inbox.adapter.InboxAdapter
import pdb.app.repo.award.SendAwardBody
import unnamed.ApiProvider
import unnamed.AwardApi
import unnamed.inboxRepo

/** The awards a user received show in their inbox, each with a thank chip; a tap thanks that award's giver on the server. */
class AwardThanksTest : AppTest() {

    @Test
    fun receivedAwardIsThankedFromTheInbox() {
        val app = Start.storage(server)
        val ann = Start.login(server, "ann@example.test")
        val award = server.store.awards.values.first()
        // Two givers, each with the coins the award costs, send ann an award.
        listOf("bob@example.test", "cat@example.test").forEach { email ->
            val giver = Start.login(server, email)
            server.store.addCoins(server.store.user(giver.user.userID), award.price, "purchase:test")
            ApiProvider.accessToken = giver.accessToken
            runBlocking { ApiProvider.create(AwardApi::class.java).sendAward(SendAwardBody(award.id, "user", ann.user.userID)) }
        }
        Start.use(ann)
        // The inbox's awards badge counts both.
        val repo = UserContext.current().inboxRepo()
        runBlocking { repo.refresh() }
        assertEquals(2, repo.summaryFlow().value.unreadAward)

        Router.toInbox()
        val inbox = Start.launch(shadowOf(app).nextStartedActivity)
        val list = inbox.findViewById<RecyclerView>(R.id.rvContent)
        Start.until("both awards in the inbox") { (list.adapter as? ConcatAdapter)?.adapters?.filterIsInstance<InboxAdapter>()?.singleOrNull()?.itemCount == 2 }
        // Robolectric lays out and draws the list only when asked, as a shown screen would be.
        inbox.window.decorView.run {
            measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            layout(0, 0, 1080, 1920)
            draw(Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)))
        }
        (0 until list.childCount).firstNotNullOf { list.getChildAt(it).findViewById<View>(R.id.inboxAwardThank) }.performClick()
        Start.until("the giver thanked on the server") { server.store.sentAwards.any { it.thanked } }
        assertEquals(1, server.store.sentAwards.count { it.thanked && it.toId == ann.user.userID })
    }
}
