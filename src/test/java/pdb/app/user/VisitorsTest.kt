package pdb.app.user

import android.app.Application
import pdb.app.AppTest
import pdb.app.Start
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import org.robolectric.Robolectric
import pdb.app.chat.ChatActivity
import pdb.app.chat.ChatFragment
import pdb.app.Screen
import pdb.app.base.router.Router
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import androidx.fragment.app.FragmentActivity
import org.junit.Before
import androidx.compose.ui.semantics.SemanticsActions
import org.junit.Test
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import pdb.app.base.toast.AppToast
import pdb.app.common.report.ReportRulesPickerSheet
import org.robolectric.annotation.Config
import pdb.app.App
import unnamed.ApiProvider
import unnamed.ContextHolder2
import java.lang.ref.WeakReference
import unnamed.LoadState
import unnamed.UserRepository
import unnamed.PlayerManager
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/** Who visited my profile, through the screen (its route) and its view model; another user's profile from its route. Against the stand-in server. */
class VisitorsTest : AppTest() {

    private lateinit var app: Application

    @Before
    fun setUp() {
        app = Start.storage(server)
    }

    private fun visit(visitorToken: String, userId: String) = runBlocking {
        ApiProvider.accessToken = visitorToken
        UserRepository().api.userInfo(userId)
    }

    @Test
    fun visitorsAreListedNewestFirstAndAnotherAccountIsRefused() {
        val ann = Start.login(server, "ann@example.test")
        val bob = Start.login(server, "bob@example.test")
        val cat = Start.login(server, "cat@example.test")
        visit(bob.accessToken, ann.user.userID)
        visit(bob.accessToken, ann.user.userID)
        Thread.sleep(5)
        visit(cat.accessToken, ann.user.userID)

        Start.use(ann)

        val viewModel = UserVisitStatusListViewModel()
        viewModel.loadNextPage("NEW")
        Start.until { viewModel.uiState().value.loadState != LoadState.LOADING }
        val state = viewModel.uiState().value
        assertEquals(listOf(cat.user.userID, bob.user.userID), state.visitors.orEmpty().map { it.user.id })
        // Opening a visitor's profile stays a premium feature.
        assertFalse(state.isPremium)
        // Sorted by visits, bob's two come first.
        viewModel.loadNextPage("TOP")
        Start.until { viewModel.uiState().value.loadState != LoadState.LOADING }
        assertEquals(listOf(2L, 1L), viewModel.uiState().value.visitors.orEmpty().map { it.visitTimes })
        assertEquals(bob.user.userID, viewModel.uiState().value.visitors!!.first().user.id)

        // The screen, opened by its route, shows the list's header from the server.
        Router.toUserVisitor()
        val activity = Start.launch(shadowOf(app).nextStartedActivity)
        Start.until("the visitors screen") { "2 visitors" in Screen.texts(activity) }
        // Without premium, the banner under the list offers the premium plans instead of the visitors' profiles.
        ContextHolder2.setActivity(WeakReference(activity))
        val reveal = app.getString(pdb.app.wording.R.string.user_see_who_visited_you)
        Start.until("the reveal banner") { Screen.node(activity.window.decorView, reveal) != null }
        Screen.node(activity.window.decorView, reveal)!!.config[SemanticsActions.OnClick].action!!.invoke()
        Start.until("the premium plans") { (activity as FragmentActivity).supportFragmentManager.findFragmentByTag("BillingSubscriberFragment") != null }
        // The screen goes, so the app's holder of the current activity keeps none for the next test.
        activity.finish()

        // A session of another account may not read this user's visitors.
        ApiProvider.accessToken = bob.accessToken
        val other = UserVisitStatusListViewModel()
        Start.until { other.uiState().value.loadState != LoadState.LOADING }
        assertEquals(LoadState.ERROR, other.uiState().value.loadState)
        assertEquals(null, other.uiState().value.visitors)
    }

    @Test
    fun anotherUsersProfileShowsAboutMeAndFollowReachesTheServer() {
        val bob = Start.member(server, "bob", "bob@example.test").apply {
            bio = "Tea and maps"; audios = listOf("""{"key":"voice/bob.m4a","contentType":"audio/mp4","duration":7}""")
        }
        val ann = Start.signIn(server, "ann@example.test").user.userID

        Router.toUser(bob.id)
        val activity = Start.launch(shadowOf(app).nextStartedActivity) as FragmentActivity
        val screen = activity.supportFragmentManager.fragments.filterIsInstance<UserProfileFragment>().single()
        Start.until("bob's profile") { "Tea and maps" in Screen.texts(activity) }
        Start.until("the about-me tab") { screen.childFragmentManager.fragments.any { it is AboutMeFragment && it.isResumed } }
        // Bob, seen just now, shows as online.
        assertTrue(screen.binding.tvOnline.isShown)
        // Its tabs scroll rather than squeeze their labels onto two lines.
        assertEquals(TabLayout.MODE_SCROLLABLE, screen.binding.tabLayout.tabMode)

        screen.binding.tvFollowState.performClick()
        Start.until("the follow on the server") { (ann to bob.id) in server.store.follows }
        Start.until("shown as followed") { screen.binding.tvFollowState.text == app.getString(R.string.common_following) }
        assertTrue(screen.binding.tvFollowState.isShown)

        // Bob's voice intro shows in the header, and a tap plays it.
        val voice = screen.binding.userAudioView
        assertTrue(voice.isShown)
        val url = voice.resource as String
        assertTrue(url.endsWith("/files/voice/bob.m4a"))
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(600_000, 0))
        voice.performClick()
        Start.until("bob's voice intro playing") { PlayerManager.isPlaying(url) }
        assertTrue(voice.isPlaying)
        PlayerManager.pause(url)
        activity.finish()
    }

    @Test
    @Config(application = App::class)
    fun anotherUsersProfileShowsHobbiesSaysHiInAChatAndItsMenuLikesAndBlocks() {
        val bob = Start.member(server, "bob", "bob@example.test").apply { categoryIds = listOf("c3"); lastSeen = System.currentTimeMillis() - 86_400_000 }
        val ann = Start.signIn(server, "ann@example.test").user.userID

        Router.toUser(bob.id)
        val activity = Start.launch(shadowOf(app).nextStartedActivity) as FragmentActivity
        val screen = activity.supportFragmentManager.fragments.filterIsInstance<UserProfileFragment>().single()
        val hi = app.getString(R.string.common_hi_)
        Start.until("the hi button") { screen.binding.hiAndFollow.isShown && Screen.node(screen.binding.hiAndFollow, hi) != null }
        // A user without a bio shows their hobbies in the header.
        Start.until("bob's hobbies") { screen.binding.rvHobbies.isShown && "Books" in Screen.texts(activity) }
        // Bob, seen a day ago, is not shown as online (his online display is on).
        assertFalse(screen.binding.tvOnline.isShown)
        Screen.node(screen.binding.hiAndFollow, hi)!!.config[SemanticsActions.OnClick].action!!.invoke()
        var chat: android.content.Intent? = null
        Start.until("the chat with bob") { shadowOf(app).nextStartedActivity?.also { chat = it }?.component?.className == "pdb.app.chat.ChatActivity" }
        assertTrue(server.store.chats.values.any { it.from == ann && it.to == bob.id })
        // Her first text in that request chat brings the super chat card, which has no description: it shows no "null".
        val chatScreen = Robolectric.buildActivity(ChatActivity::class.java, chat).setup().get()
        val chatFragment = chatScreen.supportFragmentManager.fragments.filterIsInstance<ChatFragment>().single()
        Start.until("the chat bound") { chatFragment.getViewModel().channelState?.value != null }
        chatFragment.binding.chatInputPanel.binding.etInput.setText("Hi Bob, is your kayak still for sale?")
        chatFragment.binding.chatInputPanel.binding.ivSend.performClick()
        Start.until("the super chat card") { app.getString(R.string.super_chat) in Screen.texts(chatScreen) }
        assertFalse("null" in Screen.texts(chatScreen))
        chatScreen.finish()

        val menu = { id: Int -> moreMenu(activity, screen, id) }
        menu(R.id.common_like)
        Start.until("the like on the server") { (ann to bob.id) in server.store.likes }
        menu(R.id.common_block)
        Start.until("the block on the server") { (ann to bob.id) in server.store.blocks }
        Start.until("no hi to a blocked user") { !screen.binding.hiAndFollow.isShown }
        // The screen goes, so the app's holder of the current activity keeps none for the next test.
        activity.finish()
    }

    @Test
    @Config(application = App::class)
    fun anotherUsersMenuSharesAndReportsAndARefusedChatOpensNone() {
        val bob = Start.member(server, "bob", "bob@example.test")
        val ann = Start.signIn(server, "ann@example.test").user.userID

        Router.toUser(bob.id)
        val activity = Start.launch(shadowOf(app).nextStartedActivity) as FragmentActivity
        val screen = activity.supportFragmentManager.fragments.filterIsInstance<UserProfileFragment>().single()
        val hi = app.getString(R.string.common_hi_)
        Start.until("the hi button") { screen.binding.hiAndFollow.isShown && Screen.node(screen.binding.hiAndFollow, hi) != null }
        // Bob blocks ann while his profile shows (loaded: the hi asks for the chat of the shown user): the server refuses her chat, which names why and opens none.
        Start.until("bob's profile") { screen.getUserViewModel().currentUserFlow.value.result?.id() == bob.id }
        server.store.blocks += bob.id to ann
        Screen.node(screen.binding.hiAndFollow, hi)!!.config[SemanticsActions.OnClick].action!!.invoke()
        Start.until("the refusal") { AppToast.toastEvent.value?.content == "blocked" }
        assertTrue(server.store.chats.isEmpty())
        assertEquals(null, shadowOf(app).nextStartedActivity)

        val menu = { id: Int -> moreMenu(activity, screen, id) }
        // Share hands the server's link of the user to the system's share sheet.
        menu(R.id.common_share)
        // The sheet starts once the server has answered for the link.
        var chooser: android.content.Intent? = null
        Start.until("the share sheet") { shadowOf(app).nextStartedActivity?.also { chooser = it } != null }
        @Suppress("DEPRECATION")
        val sent = chooser!!.getParcelableExtra<android.content.Intent>(android.content.Intent.EXTRA_INTENT)!!
        assertEquals("${server.baseUrl}/s/user/${bob.id}", sent.getStringExtra(android.content.Intent.EXTRA_TEXT))

        // Report picks a rule the server gives for this user and sends the reason.
        menu(R.id.common_report)
        val picker = { activity.supportFragmentManager.findFragmentByTag("ReportRulesPickerSheet") as? ReportRulesPickerSheet }
        val rows = { picker()?.view?.findViewById<RecyclerView>(pdb.app.common.R.id.recyclerView) }
        Start.until("the report rules") { (rows()?.childCount ?: 0) > 0 }
        rows()!!.getChildAt(0).performClick()
        val issue = { picker()?.childFragmentManager?.findFragmentByTag("ReportLocateIssueSheet")?.view }
        Start.until("the reason sheet") { issue() != null }
        issue()!!.findViewById<EditText>(pdb.app.base.R.id.etReportReason).setText("spam")
        issue()!!.findViewById<android.view.View>(pdb.app.base.R.id.common_submit).performClick()
        Start.until("the report on the server") { server.store.reports.isNotEmpty() }
        assertEquals(listOf(mapOf("source" to "user", "sourceID" to bob.id, "reason" to "spam", "by" to ann)),
            server.store.reports.map { it.filterKeys { k -> k in setOf("source", "sourceID", "reason", "by") } })
        activity.finish()
    }

    @Test
    fun anotherUsersMomentsAndHobbiesTabsShowTheirPostsAndFolders() {
        val bob = Start.member(server, "bob", "bob@example.test")
        server.store.posts["pb"] = stubserver.Post("pb", "b1", bob.id, "Maps of tea houses", "A list.")
        server.store.collections["cb"] = stubserver.Collection("cb", bob.id, "Favourite villains", "")
        Start.signIn(server, "ann@example.test")

        Router.toUser(bob.id)
        val activity = Start.launch(shadowOf(app).nextStartedActivity) as FragmentActivity
        val screen = activity.supportFragmentManager.fragments.filterIsInstance<UserProfileFragment>().single()
        Start.until("the profile's tabs") { (screen.binding.userTabPager.adapter?.itemCount ?: 0) >= 3 }
        screen.binding.userTabPager.currentItem = 1
        Start.until("bob's moment") { Screen.texts(activity).any { "Maps of tea houses" in it } }
        screen.binding.userTabPager.currentItem = 2
        Start.until("bob's folder") { Screen.texts(activity).any { "Favourite villains" in it } }
    }

    /** Ann deletes a moment of her own from its menu, once the alert asks: the post is deleted at the server and leaves her moments. */
    @Test
    fun ownMomentDeletedFromItsMenu() {
        val ann = Start.signIn(server, "ann@example.test").user.userID
        server.store.posts["pa"] = stubserver.Post("pa", "b1", ann, "Notes on green tea", "A list.")

        Router.toUser(ann)
        val activity = Start.launch(shadowOf(app).nextStartedActivity) as FragmentActivity
        val screen = activity.supportFragmentManager.fragments.filterIsInstance<UserProfileFragment>().single()
        Start.until("the profile's tabs") { (screen.binding.userTabPager.adapter?.itemCount ?: 0) >= 3 }
        screen.binding.userTabPager.currentItem = 1
        val list = Screen.shown<UserMomentsTabFragment>(activity).requireView().findViewById<RecyclerView>(R.id.rvContent)
        Start.until("the moment's menu") {
            Screen.views(list).filterIsInstance<pdb.app.profilebase.post.PostItemCP>().firstOrNull { it.item?.id() == "pa" }?.onMoreClick?.invoke()
            shadowOf(app).latestPopupWindow?.contentView?.findViewById<android.view.View>(pdb.app.base.R.id.common_hide) != null
        }
        shadowOf(app).latestPopupWindow.contentView.findViewById<android.view.View>(pdb.app.base.R.id.common_delete).performClick()
        Start.until("the delete alert") { org.robolectric.shadows.ShadowDialog.getLatestDialog()?.isShowing == true }
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById<android.view.View>(pdb.app.base.R.id.common_delete).performClick()
        Start.until("deleted at the server") { server.store.posts.getValue("pa").deleted }
        Start.until("gone from her moments") { Screen.texts(activity).none { "Notes on green tea" in it } }
        activity.finish()
    }

    /** Opens the profile's more menu and taps [id] in it. */
    private fun moreMenu(activity: FragmentActivity, screen: UserProfileFragment, id: Int) {
        screen.binding.ivMore.performClick()
        Start.until("the more menu") { activity.supportFragmentManager.findFragmentByTag("BottomAction")?.view != null }
        activity.supportFragmentManager.findFragmentByTag("BottomAction")!!.requireView().findViewById<android.view.View>(id).performClick()
        Start.idle()
    }
}
