package pdb.app.inbox

import android.app.Application
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView
import pdb.app.Start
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
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import pdb.app.common.UserContext
import pdb.app.inbox.adapter.InboxAdapter
import pdb.app.repo.inbox.InboxSource
import stubserver.StubServer
import pdb.app.im.api.IMAPI
import unnamed.ApiProvider
import unnamed.ImManager
import unnamed.LoadState
import unnamed.UserApi
import unnamed.inboxRepo

/** G1: a like shows in the inbox screen's list and in the owner's inbox (count and likes page) and can be deleted; G2: the friends tab lists the requests and offers premium for all of them; against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class InboxNotificationsTest {

    @get:Rule
    val server = StubServer()

    @Before
    fun setUp() {
        Start.storage(server)
    }

    @Test
    fun likeIsCountedListedAndDeleted() {
        val ann = Start.login(server, "ann@example.test")
        val bob = Start.login(server, "bob@example.test")
        ApiProvider.accessToken = bob.accessToken
        runBlocking { ApiProvider.create(UserApi::class.java).likeUser(ann.user.userID) }

        Start.use(ann)

        val repo = UserContext.current().inboxRepo()
        runBlocking { repo.refresh() }
        assertEquals(1, repo.summaryFlow().value.unreadLike)

        val viewModel = InboxViewModel()
        val pages = runBlocking { viewModel.loadMoreMutedChannels().toList() }
        assertEquals(LoadState.NO_MORE, pages.last().loadState)
        val likes = viewModel.mutedStateFlow.value
        assertEquals(listOf(bob.user.userID), likes.single().users().map { it.id })

        viewModel.removeChannel(likes.single().getId(), InboxSource.getUser(), 0)
        var tries = 0
        while (tries++ < 100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (viewModel.mutedStateFlow.value.isEmpty()) break
            Thread.sleep(30)
        }
        assertTrue(viewModel.mutedStateFlow.value.isEmpty())
        assertTrue(server.store.notices.none { it.userId == ann.user.userID })
    }

    @Test
    fun inboxScreenListsTheLike() {
        val ann = Start.login(server, "ann@example.test")
        val bob = Start.login(server, "bob@example.test")
        ApiProvider.accessToken = bob.accessToken
        runBlocking { ApiProvider.create(UserApi::class.java).likeUser(ann.user.userID) }
        Start.use(ann)

        val app = androidx.test.core.app.ApplicationProvider.getApplicationContext<Application>()
        val inbox = Start.launch(Intent(app, InboxActivity::class.java))
        val list = inbox.findViewById<RecyclerView>(R.id.rvContent)
        Start.until("the like in the inbox list") {
            (list.adapter as ConcatAdapter).adapters.filterIsInstance<InboxAdapter>().single().itemCount == 1
        }
    }

    /** G2: the friends tab lists a request the user got and one the user sent; "view all" offers premium. */
    @Test
    fun friendsTabListsRequestsAndViewAllOffersPremium() {
        ImManager.init()
        val bob = Start.login(server, "bob@example.test")
        val cat = Start.login(server, "cat@example.test")
        val ann = Start.login(server, "ann@example.test")
        ApiProvider.accessToken = bob.accessToken
        runBlocking { ApiProvider.create(IMAPI::class.java).createChat(IMAPI.StartChatBody(ann.user.userID)) }
        Start.use(ann)
        runBlocking { ApiProvider.create(IMAPI::class.java).createChat(IMAPI.StartChatBody(cat.user.userID)) }
        runBlocking { ImManager.initClient() }

        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat)
        val activity = controller.setup().get()
        val tab = HomeFriendsTab()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, tab).commitNow()
        // Robolectric lays out and draws the tab only when asked, as a shown screen would be.
        fun shown() = tab.requireView().run {
            measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            layout(0, 0, 1080, 1920)
            draw(android.graphics.Canvas(android.graphics.Bitmap.createBitmap(1080, 1920, android.graphics.Bitmap.Config.ARGB_8888)))
            Screen.texts(activity)
        }
        Start.until("both requests") { shown().containsAll(listOf(bob.user.userName, cat.user.userName)) }
        Screen.node(tab.view, activity.getString(WordingR.string.common_view_all))!!.config[SemanticsActions.OnClick].action!!.invoke()
        Start.until("the premium plans") { activity.supportFragmentManager.findFragmentByTag("BillingSubscriberFragment") != null }
    }
}
