/*
 * Drives the inbox through the app's own view model, router and screens against `server`. Likes
 * arrive through the API under each liker's token and a mention is written straight into the
 * server's store; the app then switches to the receiver, and the tests poll until the notice
 * shows. The first test reads the count from the repository's summary flow, pages likes and
 * mentions through InboxViewModel and deletes a like. The other two open the inbox screen through
 * Router and read its RecyclerView, its footer and the likers' sheet.
 */
package pdb.app.inbox

import android.app.Application
import android.view.View
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView
import pdb.app.AppTest
import pdb.app.Start
import pdb.app.base.router.Router
import pdb.app.wording.R as WordingR
import pdb.app.inbox.friends.HomeFriendsTab
import pdb.app.Screen
import org.robolectric.Robolectric
import androidx.compose.ui.semantics.SemanticsActions
import androidx.appcompat.app.AppCompatActivity
import android.os.Looper
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import pdb.app.common.UserContext
import pdb.app.inbox.adapter.InboxAdapter
import pdb.app.repo.inbox.InboxMessage
import pdb.app.repo.inbox.InboxSource
import pdb.app.im.api.IMAPI
import android.text.Spanned
import android.widget.TextView
import pdb.app.repo.common.VoteType
import pdb.app.repo.inbox.UsersSpan
import unnamed.ApiProvider
import unnamed.PostService
import unnamed.ImManager
import unnamed.LoadState
import unnamed.UserApi
import unnamed.inboxRepo

/** A like shows in the inbox screen's list and in the owner's inbox (count and likes page) and can be deleted; against the stand-in server. */
class InboxNotificationsTest : AppTest() {

    @Before
    fun setUp() {
        // Runs before every test, so each one starts from the storage that Start.storage prepares
        // for this server.
        Start.storage(server)
    }

    @Test
    fun likeIsCountedListedAndDeleted() {
        val ann = Start.login(server, "ann@example.test")
        val bob = Start.login(server, "bob@example.test")
        // The like is sent with Bob's token, so the server records Bob as the liker and Ann as its
        // target.
        ApiProvider.accessToken = bob.accessToken
        runBlocking { ApiProvider.create(UserApi::class.java).likeUser(ann.user.userID) }

        Start.use(ann)

        // The inbox badges read the count without the inbox screen.
        val repo = UserContext.current().inboxRepo()
        // Polls the summary flow's current value and passes once exactly one unread like is
        // counted.
        Start.until("the like counted") { repo.summaryFlow().value.unreadLike == 1 }

        val viewModel = InboxViewModel()
        // toList collects every page the flow emits, and the last one must report NO_MORE; the
        // likes themselves are then read from mutedStateFlow.
        val pages = runBlocking { viewModel.loadMoreMutedChannels().toList() }
        assertEquals(LoadState.NO_MORE, pages.last().loadState)
        val likes = viewModel.mutedStateFlow.value
        assertEquals(listOf(bob.user.userID), likes.single().users().map { it.id })

        viewModel.removeChannel(likes.single().getId(), InboxSource.getUser(), 0)
        // The removal is not awaited. Up to 100 rounds give it about three seconds before the
        // assertion below fails; each round idles the main looper so posted work runs, then sleeps
        // 30 ms.
        var tries = 0
        while (tries++ < 100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (viewModel.mutedStateFlow.value.isEmpty()) break
            Thread.sleep(30)
        }
        assertTrue(viewModel.mutedStateFlow.value.isEmpty())
        // Checks that the deletion also reached the server: no stored notice is left for Ann.
        assertTrue(server.store.notices.none { it.userId == ann.user.userID })

        // A mention of ann is listed on the replies and mentions page.
        server.store.notify(ann.user.userID, bob.user.userID, stubserver.NOTE_USER, stubserver.TYPE_MENTION, "@ann look", ann.user.userID, "user")
        // Mentions are paged separately and land in unreadStateFlow, not in mutedStateFlow.
        runBlocking { viewModel.loadMoreUnreadChannels().toList() }
        assertEquals(listOf(bob.user.userID), viewModel.unreadStateFlow.value.single().users().map { it.id })
    }

    @Test
    fun inboxScreenListsTheLike() {
        val ann = Start.login(server, "ann@example.test")
        val bob = Start.login(server, "bob@example.test")
        ApiProvider.accessToken = bob.accessToken
        runBlocking { ApiProvider.create(UserApi::class.java).likeUser(ann.user.userID) }
        Start.use(ann)

        val app = androidx.test.core.app.ApplicationProvider.getApplicationContext<Application>()
        // The route of the Discover inbox icon and of the /notifications link.
        Router.toInbox()
        // Router.toInbox only records the start on the application. nextStartedActivity takes that
        // intent off the queue, and Start.launch builds the activity from it.
        val inbox = Start.launch(shadowOf(app).nextStartedActivity)
        val list = inbox.findViewById<RecyclerView>(R.id.rvContent)
        // A lambda, so the adapter is looked up again on every poll; single() throws unless the
        // ConcatAdapter holds exactly one InboxAdapter.
        val rows = { (list.adapter as ConcatAdapter).adapters.filterIsInstance<InboxAdapter>().single() }
        Start.until("the like in the inbox list") { rows().itemCount == 1 }
        // The app reads the like's target: it is no unknown message that asks for an update.
        assertFalse((rows().getItem(0) as InboxMessage).isUnknownMessage())
        // The list's end reads one footer line, the status view's.
        val footer = { Screen.views(list).count { (it as? TextView)?.text?.toString() == app.getString(WordingR.string.common_footer_text) } }
        Start.until("the list's end") { footer() > 0 }
        Start.idle()
        // Waiting alone would also pass with two footers, so pending work is idled first and the
        // count must then be exactly one.
        assertEquals(1, footer())
        assertTrue("the like's menu icon draws", Screen.views(list).any { it.id == R.id.ivMore && (it as android.widget.ImageView).drawable != null })
    }

    @Test
    fun likersOfOnePostOpenInTheirList() {
        val ann = Start.login(server, "ann@example.test")
        // Post pa is owned by Ann; the votes below name it together with the same b1 value the
        // post carries.
        server.store.posts["pa"] = stubserver.Post("pa", "b1", ann.user.userID, "Tea or coffee", "Say why.")
        val likers = listOf("bob", "cat", "dan").map { Start.login(server, "$it@example.test") }
        likers.forEach {
            // Each vote goes out under its own liker's token, so three separate likes reach Ann's
            // post.
            ApiProvider.accessToken = it.accessToken
            runBlocking { ApiProvider.create(PostService::class.java).votePost("b1", "pa", VoteType.Like) }
        }
        Start.use(ann)

        val app = androidx.test.core.app.ApplicationProvider.getApplicationContext<Application>()
        Router.toInbox()
        val inbox = Start.launch(shadowOf(app).nextStartedActivity) as AppCompatActivity
        val list = inbox.findViewById<RecyclerView>(R.id.rvContent)
        // The three likes come as one row: two names and "others", which lists them all.
        val others = { Screen.views(list).filterIsInstance<TextView>().firstNotNullOfOrNull { v ->
            (v.text as? Spanned)?.let { t -> t.getSpans(0, t.length, UsersSpan::class.java).firstOrNull()?.let { v to it } } } }
        Start.until("the likers' row") { others() != null }
        // Calls the span's click handler directly with its TextView, as a tap on the text would.
        others()!!.let { (view, span) -> span.onClick(view) }
        val sheet = { inbox.supportFragmentManager.findFragmentByTag("UserListSheet")?.view }
        Start.until("the likers' sheet") {
            // Collects the sheet's texts. Until the sheet exists the list is empty, so the wait
            // keeps polling.
            sheet()?.let { v -> Screen.views(v).filterIsInstance<TextView>().map { it.text.toString() } }.orEmpty().containsAll(listOf("bob", "cat", "dan"))
        }
        inbox.finish()
    }
}
