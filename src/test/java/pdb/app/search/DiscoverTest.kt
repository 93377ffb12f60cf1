package pdb.app.search

import pdb.app.AppTest
import pdb.app.Start
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import androidx.appcompat.app.AppCompatActivity
import androidx.test.core.app.ApplicationProvider
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.compose.ui.semantics.SemanticsActions
import androidx.fragment.app.Fragment
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import pdb.app.App
import pdb.app.HomeActivity
import pdb.app.LauncherActivity
import pdb.app.Screen
import pdb.app.base.wigets.LottieBottomNavBar
import pdb.app.personality.PersonalityActivity
import pdb.app.profilebase.category.CategoryActivity
import pdb.app.search.discover.HomeDiscoverFragment
import pdb.app.search.databinding.FragmentHomeDiscoverBinding
import pdb.app.user.irl.HomeConnectTabFragment
import stubserver.Subcategory
import unnamed.Analytics2
import java.time.Duration

/** The Discover tab from the app's start: greeting, search entrances with their counts, sections page by page; a refresh with no server shows the error state.
 *  From there: the greeting opens my type's page, a category entrance that category's page. */
class DiscoverTest : AppTest() {

    /** The texts on [home]'s screen, laid out and drawn as a shown screen would be. */
    private fun texts(home: HomeActivity): List<String> = home.window.decorView.run {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
        draw(Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)))
        Screen.texts(home)
    }

    private fun discoverTab(fragments: List<Fragment>): HomeDiscoverFragment? =
        fragments.filterIsInstance<HomeDiscoverFragment>().firstOrNull() ?: fragments.firstNotNullOfOrNull { discoverTab(it.childFragmentManager.fragments) }

    /** A finger goes down on [text] and lifts a moment later (Compose rows that take touches, with no click action). */
    private fun touch(home: HomeActivity, text: String) = Screen.node(home.window.decorView, text)!!.boundsInWindow.center.let { at ->
        val t = SystemClock.uptimeMillis()
        home.window.decorView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at.x, at.y, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        home.window.decorView.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, at.x, at.y, 0))
        Start.idle()
    }

    @Test
    // A phone's screen: the default 320x470 window holds the header and the list's first ~340 px only, so the Movies entrance is below its fold.
    @Config(application = App::class, qualifiers = "w411dp-h891dp")
    fun discoverGreetsShowsEntrancesAndPagesItsSectionsThenFailsWithNoServer() {
        val app = Start.storage(server)
        // Fifteen sections: the server gives ten a page.
        (5..15).forEach { server.store.subcategories["s$it"] = Subcategory("s$it", "c3", "Shelf $it") }
        Start.member(server, "dee", "dee@example.test")
        Start.signIn(server, "dee@example.test")
        Analytics2.getStore().putBoolean("isIntroShown", true)
        val home = Start.launch(Intent(app, LauncherActivity::class.java)) as HomeActivity
        // The configs open the Connect tab; the user then taps Discover.
        Start.until("the configs' tab") { home.supportFragmentManager.fragments.any { it is HomeConnectTabFragment && it.isVisible } }
        home.findViewById<LottieBottomNavBar>(pdb.app.R.id.homeBottomNavView).selectTabById(pdb.app.R.id.tab_discover, true)
        Start.until("greeting, entrances and the first section") { texts(home).let { t ->
            t.any { it.startsWith("Good ") } && "🎬 Movies" in t && "Harbor Lights (2019)" in t } }
        // Movies holds two subcategories: its entrance's count.
        texts(home).let { t -> assertEquals(listOf("Movies", "2"), t.subList(t.indexOf("🎬 Movies") - 2, t.indexOf("🎬 Movies"))) }
        // The greeting opens the page of my type; the Movies entrance opens the Movies category.
        touch(home, texts(home).first { it.startsWith("Good ") })
        val type = shadowOf(app).nextStartedActivity
        assertEquals(PersonalityActivity::class.java.name, type?.component?.className)
        assertEquals("mbti-INFP", type.getStringExtra("id"))
        touch(home, "🎬 Movies")
        val category = shadowOf(app).nextStartedActivity
        assertEquals(CategoryActivity::class.java.name, category?.component?.className)
        assertEquals("c1", category.getStringExtra("id"))

        val tab = discoverTab(home.supportFragmentManager.fragments)!!
        val viewModel = tab.requireViewModel()
        assertEquals(10, viewModel.stateLive.value!!.sectionCards.size)
        // Scrolling to the list's end (three header rows, the sections, the status and the footer) loads the next page.
        val list = generateSequence(Screen.node(home.window.decorView, "Harbor Lights (2019)")) { it.parent }.first { SemanticsActions.ScrollToIndex in it.config }
        fun scrollTo(index: Int) = runCatching { list.config[SemanticsActions.ScrollToIndex].action!!.invoke(index) }.also { texts(home) }
        Start.until("the second page") { scrollTo(14); viewModel.stateLive.value!!.sectionCards.size == 15 }
        Start.until("the last section shown") { scrollTo(17); "Shelf 15" in texts(home) }

        // With no server, a pull to refresh clears the list, shows the error state and stops the indicator.
        server.shutdown()
        viewModel.reset()
        Start.until("the error state") { app.getString(pdb.app.wording.R.string.common_error_state) in texts(home) }
        assertFalse("Shelf 15" in texts(home))
        assertEquals(false, viewModel.refreshingLive.value)
    }

    /** The tab's header shortcuts: the search icon opens search, the inbox icon the inbox. */
    @Test
    fun headerSearchAndInboxOpenTheirScreens() {
        Start.screen(server)
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).also { it.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat) }.setup().get()
        val tab = HomeDiscoverFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, tab).commitNow()
        Start.idle()
        val app = shadowOf(ApplicationProvider.getApplicationContext<Application>())
        val header: FragmentHomeDiscoverBinding = tab.bindingOf()
        header.ivSearch.performClick()
        assertEquals("pdb.app.search.result.SearchingResultActivity", app.nextStartedActivity?.component?.className)
        header.ivInbox.performClick()
        assertEquals("pdb.app.inbox.InboxActivity", app.nextStartedActivity?.component?.className)
    }
}
