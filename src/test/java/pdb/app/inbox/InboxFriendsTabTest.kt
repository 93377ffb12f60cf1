package pdb.app.inbox

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView
import pdb.app.AppTest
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
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import pdb.app.common.UserContext
import pdb.app.inbox.adapter.InboxAdapter
import pdb.app.repo.inbox.InboxSource
import pdb.app.im.api.IMAPI
import unnamed.ApiProvider
import unnamed.ImManager
import unnamed.LoadState
import unnamed.UserApi
import unnamed.inboxRepo

/** G2 (its own JVM: a started chat client stays in the class's other screens): the friends tab, against the stand-in server. */
class InboxFriendsTabTest : AppTest() {

    @Before
    fun setUp() {
        Start.storage(server)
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
