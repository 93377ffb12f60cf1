package pdb.app.user.profile

import android.app.Application
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import pdb.app.App
import pdb.app.LauncherActivity
import unnamed.Analytics2
import pdb.app.AppTest
import pdb.app.Start
import pdb.app.Screen
import androidx.compose.ui.semantics.SemanticsActions
import pdb.app.base.ui.ColOptionSelectSheet
import pdb.app.base.wigets.OptionPickerListView
import pdb.app.profilebase.analysis.AnalysisAddOrEditFragment
import pdb.app.profilebase.analysis.AnalysisVoteEditMainFragment
import pdb.app.profilebase.breakdown.BreakdownAdapter
import pdb.app.profilebase.breakdown.VoteBreakdownFragment
import androidx.recyclerview.widget.RecyclerView
import pdb.app.base.router.Router
import org.robolectric.Shadows.shadowOf
import unnamed.LoadState
import unnamed.AnalysisRepository
import unnamed.ProfileAiFriendsRepo
import unnamed.CollectionSaveTask
import unnamed.CollectionSaved
import unnamed.EventBus
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch
import unnamed.UserSettingPage
import pdb.app.common.UserContext
import androidx.recyclerview.widget.ConcatAdapter
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import pdb.app.profilebase.comment.CommentsAdapter
import pdb.app.repo.analysis.AnalysisDetailData
import pdb.app.user.profile.personality.ProfilePersonalityFragment

/** A character profile loads from the server with its related profiles; saving it sticks, and taking it out of its folder shows it unsaved; its screen shows it. */
class ProfileDetailTest : AppTest() {

    @Before
    fun setUp() {
        Start.screen(server)
    }

    @Test
    fun profileLoadsAndSaves() {
        val viewModel = ProfileDetailViewModel()
        viewModel.loadProfile("p1")
        Start.until("profile from the server") { viewModel.profileDataFlow.value.result?.fromServer == true }
        Start.until("related profiles") { viewModel.relatedStateFlow.value.state == LoadState.SUCCESS }
        val data = viewModel.profileDataFlow.value.result!!
        assertEquals("Mara Quill", data.profile.name)

        // The page tells the save when its answer is back; a user unsaves in the folder picker only after that.
        val told = mutableListOf<Boolean>()
        val watch = EventBus.scope().launch(start = CoroutineStart.UNDISPATCHED) { EventBus.events().collect { (it as? CollectionSaved)?.let { e -> told += e.isSaved } } }
        viewModel.updateProfileSave(data)
        assertTrue(viewModel.profileDataFlow.value.result!!.profile.isSavedByMe())
        Start.until("the save told") { told == listOf(true) }
        watch.cancel()
        assertTrue(runBlocking { ProfileAiFriendsRepo().fetchProfileDetail("p1") }.data.profile.isSavedByMe())
        // Taken out of its folder in the folder picker, the profile shows unsaved.
        val me = server.store.users.values.single { it.email == "ann@example.test" }.id
        UserContext.get().tracker.enqueue(CollectionSaveTask(me, UserSettingPage.PROFILE.text, "p1", null, null, "Saved", false))
        Start.until("shown unsaved") { !viewModel.profileDataFlow.value.result!!.profile.isSavedByMe() }
    }

    @Test
    fun screenShowsTheProfile() {
        val (_, screen) = openProfile()
        Start.until("profile shown") { screen.binding.tvUsername.text.toString() == "Mara Quill" }
        // The profile's image (served by the server) is the header's cover; its colour tints the page.
        Start.until("the cover and its colour") { screen.binding.ivMainCover.drawable != null && screen.binding.root.background is GradientDrawable }
        Start.until("related profiles shown") { screen.subcategoryAdapter.itemCount + screen.personalityAdapter.itemCount + screen.interestAdapter.itemCount > 0 }
        // The analyses tab's list is its refresh layout's content (no "content view is empty" notice); pulled, it reloads from the server.
        Start.until("the analyses tab") { screen.childFragmentManager.fragments.any { it is ProfilePersonalityFragment && it.view != null } }
        val tab = screen.childFragmentManager.fragments.filterIsInstance<ProfilePersonalityFragment>().single().requireView()
        assertTrue(Screen.views(tab).none { it is TextView && it.text.contains("SmartRefreshLayout") })
        // Its author (the user) has no vote on the profile: the analysis shows with no type labels.
        val me = server.store.users.values.single { it.email == "ann@example.test" }.id
        server.store.analyses["an3"] = stubserver.Analysis("an3", "p1", me, "Ni first, always.", "MBTI")
        screen.binding.peekTab.getChildAt(1).performClick()
        tab.findViewById<SmartRefreshLayout>(pdb.app.user.R.id.refreshLayout).autoRefresh()
        val comments = (tab.findViewById<RecyclerView>(pdb.app.user.R.id.rvPersonalityFeeds).adapter as ConcatAdapter).adapters.filterIsInstance<CommentsAdapter>().single()
        Start.until("the pulled analyses") { comments.snapshotItems().any { (it as? AnalysisDetailData)?.content == "Ni first, always." } }
        // The profile's online users show on its page.
        Start.until("the online users") { screen.binding.onlineInterestView.state.users.isNotEmpty() }
    }

    /** The add button of the profile's analyses tab opens the analysis editor; what is written there is the profile's new analysis. */
    @Test
    fun addButtonWritesAnAnalysis() {
        val app = RuntimeEnvironment.getApplication()
        val (activity, screen) = openProfile()
        Start.until("the add button") { screen.binding.indicator.isVisible }
        assertTrue("the add button has a size", screen.binding.indicator.height > 0)
        screen.binding.indicator.performClick()
        val editor = Start.launch(shadowOf(app).nextStartedActivity)
        editor.findViewById<EditText>(pdb.app.profilebase.R.id.c).setText("Quiet and exact: INTJ.")
        editor.findViewById<View>(pdb.app.base.R.id.appTopBarConfirm).performClick()
        Start.until("the editor closed") { editor.isFinishing }
        assertTrue(runBlocking { AnalysisRepository().listAnalyses("p1", "new", "all", null) }.data.results.any { it.content == "Quiet and exact: INTJ." })
        activity.finish()
    }

    /** The vote button of the profile's type-vote card opens the vote screen; the type picked there is my vote on the server, and picking it again withdraws it. */
    @Test
    fun voteButtonVotesOnAType() {
        val me = server.store.users.values.single { it.email == "ann@example.test" }.id
        val (activity, _) = openProfile()
        val votes = openVoteScreen(activity)
        // The profile's one analysis is listed once.
        val analyses = { (votes.requireView().findViewById<RecyclerView>(pdb.app.profilebase.R.id.rvAnalysis).adapter as androidx.recyclerview.widget.ConcatAdapter).adapters[1].itemCount }
        Start.until("the profile's analysis") { analyses() > 0 }
        Start.idle()
        assertEquals(1, analyses())
        Start.until("the type systems") { votes.view?.findViewById<OptionPickerListView>(pdb.app.profilebase.R.id.rvVotes)?.getChildAt(0) != null }
        val systems = votes.requireView().findViewById<OptionPickerListView>(pdb.app.profilebase.R.id.rvVotes)
        systems.getChildAt(0).performClick()
        // The sheet reads title, search field, then the types.
        val sheet = Screen.shown<ColOptionSelectSheet>(activity).requireView()
        val at = { id: Int -> sheet.findViewById<View>(id) }
        Start.until("the types listed") { (at(pdb.app.base.R.id.recyclerView) as RecyclerView).childCount > 0 }
        assertTrue(at(pdb.app.base.R.id.tvTitle).bottom <= at(pdb.app.base.R.id.etSearch).top && at(pdb.app.base.R.id.etSearch).bottom <= at(pdb.app.base.R.id.recyclerView).top)
        Start.until("the types to pick") { Screen.tap(sheet) { it == "INTJ" } }
        Start.until("my vote on the server") { server.store.profile("p1").votes[me] == "INTJ" }

        Start.until("the sheet closed") { Screen.all(activity.supportFragmentManager).none { it is ColOptionSelectSheet } }
        systems.getChildAt(0).performClick()
        Start.until("the types to pick") { Screen.tap(Screen.shown<ColOptionSelectSheet>(activity).requireView()) { it == "INTJ" } }
        Start.until("my vote withdrawn") { me !in server.store.profile("p1").votes }
        activity.finish()
    }

    /** An analysis written from the vote screen's "new analysis" card raises the count of the profile's analyses tab. */
    @Test
    fun analysisFromTheVoteScreenRaisesTheCount() {
        val app = RuntimeEnvironment.getApplication()
        val (activity, screen) = openProfile()
        val count = screen.binding.peekTab.getChildAt(1) as TextView
        val votes = openVoteScreen(activity)
        val before = count.text.toString().toInt()
        Start.until("the new analysis card") { votes.view?.findViewById<View>(pdb.app.profilebase.R.id.layoutNewAnalysis)?.performClick() == true }
        val popup = shadowOf(app).latestPopupWindow.contentView
        assertTrue("the popup's buttons show their words", listOf(pdb.app.profilebase.R.id.tvBackProfile, pdb.app.profilebase.R.id.tvLink, pdb.app.profilebase.R.id.tvNextAction).all { popup.findViewById<TextView>(it).text.isNotEmpty() })
        popup.findViewById<View>(pdb.app.profilebase.R.id.tvNextAction).performClick()
        val editor = Screen.shown<AnalysisAddOrEditFragment>(activity).requireView()
        editor.findViewById<EditText>(pdb.app.profilebase.R.id.c).setText("Cold plans, warm heart.")
        editor.findViewById<View>(pdb.app.base.R.id.appTopBarConfirm).performClick()
        Start.until("the analyses count raised") { count.text.toString() == (before + 1).toString() }
        activity.finish()
    }

    /** "all votes" on the type-vote card opens the profile's vote breakdown: each type voted on the server with its share; its vote button opens the vote screen. */
    @Test
    fun allVotesShowsTheBreakdown() {
        server.store.profile("p1").votes["u2"] = "ENTJ"
        val app = RuntimeEnvironment.getApplication()
        Router.toProfile("p1")
        val activity = Start.launch(shadowOf(app).nextStartedActivity) as FragmentActivity
        val allVotes = activity.getString(pdb.app.wording.R.string.profile_all_x_votes, "2")
        Start.until("the all votes link") { Screen.node(activity.window.decorView, allVotes) != null }
        // The breakdown reads the page's cached copy, written once the page's load ends (an earlier test's copy of p1 may stand until then).
        Start.until("the profile cached") { runBlocking { ProfileAiFriendsRepo.loadCachedProfileDetail("p1") }?.profile?.voteCount == 2 }
        Screen.node(activity.window.decorView, allVotes)!!.config[SemanticsActions.OnClick].action!!.invoke()
        val rows = Screen.shown<VoteBreakdownFragment>(activity).requireView().findViewById<RecyclerView>(pdb.app.profilebase.R.id.recyclerView)
        Start.until("the breakdown rows") { ((rows.getChildAt(0) as? BreakdownAdapter.BlockClickFrameLayout)?.recyclerView?.adapter as? BreakdownAdapter.GroupAdapter)?.snapshotItems()?.map { it.name } == listOf("MBTI", "INTJ", "ENTJ") }
        // The breakdown's own vote button draws and opens the same profile's vote screen.
        val vote = Screen.shown<VoteBreakdownFragment>(activity).requireView().findViewById<View>(pdb.app.profilebase.R.id.ivAdVote)
        assertTrue("the vote button has a size", vote.width > 0)
        vote.performClick()
        Screen.shown<AnalysisVoteEditMainFragment>(activity)
        activity.finish()
    }

    /** A profile link handed to the app opens that character's page through the launcher. */
    @Test
    @Config(application = App::class)
    fun profileLinkOpensTheCharacterPage() {
        Start.member(server, "eve", "eve@example.test")
        Start.signIn(server, "eve@example.test")
        Analytics2.getStore().putBoolean("isIntroShown", true)
        val app = RuntimeEnvironment.getApplication()
        val shown = Start.launch(Intent(Intent.ACTION_VIEW, Uri.parse("pdb://app/profile/p2"), app, LauncherActivity::class.java)) as FragmentActivity
        val screen = shown.supportFragmentManager.fragments.filterIsInstance<ProfileDetailFragment>().single()
        Start.until("the linked profile") { screen.binding.tvUsername.text.toString() == "Tobias Wren" }
        shown.finish()
    }

    private fun openProfile(): Pair<FragmentActivity, ProfileDetailFragment> {
        Router.toProfile("p1")
        val activity = Start.launch(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity) as FragmentActivity
        return activity to activity.supportFragmentManager.fragments.filterIsInstance<ProfileDetailFragment>().single()
    }

    /** Taps the type-vote card's vote button once the profile from the server is loaded (the button opens the profile it has). */
    private fun openVoteScreen(activity: FragmentActivity): AnalysisVoteEditMainFragment {
        val vote = activity.getString(pdb.app.wording.R.string.profile_vote_action)
        Start.until("the vote button") { Screen.node(activity.window.decorView, vote) != null }
        val screen = activity.supportFragmentManager.fragments.filterIsInstance<ProfileDetailFragment>().single()
        Start.until("the profile from the server") { screen.profileViewModel.profileDataFlow.value.result?.fromServer == true }
        Screen.node(activity.window.decorView, vote)!!.config[SemanticsActions.OnClick].action!!.invoke()
        return Screen.shown<AnalysisVoteEditMainFragment>(activity)
    }
}
